/*
 * Generates Querydsl source code from a live database's schema metadata. The task action copies
 * every setting from the querydsl extension and opens a JDBC connection through a driver loaded by
 * class name. It then configures a MetaDataExporterExt with target folders, packages, serializers
 * and MySQL type registrations, runs the export and closes the connection. It also adds the domain
 * output folder to compileJava, so the generated code is compiled with the project.
 */
package com.zaldevan.utils.codegen

import com.querydsl.codegen.JavaTypeMappings
import com.querydsl.sql.Configuration
import com.querydsl.sql.MySQLTemplates
import com.querydsl.sql.SQLTemplates
import com.querydsl.sql.codegen.MetaDataSerializer

import java.sql.Driver

import org.gradle.api.DefaultTask
import org.gradle.api.Task
import org.gradle.api.tasks.TaskAction

class QuerydslGeneratorTask extends DefaultTask {
    @TaskAction
    def run() {
        String driverClass = project.querydsl.driverClass
        String userName = project.querydsl.userName
        String password = project.querydsl.password
        String jdbcUrl = project.querydsl.jdbcUrl
        String domainSrcPath = project.querydsl.domainSrcPath
        String domainPackageName = project.querydsl.domainPackageName
        String repositorySrcPath = project.querydsl.repositorySrcPath
        String repositoryPackageName = project.querydsl.repositoryPackageName
        String serviceSrcPath = project.querydsl.serviceSrcPath
        String servicePackageName = project.querydsl.servicePackageName
        boolean exportForeignKeys = project.querydsl.exportForeignKeys
        String excludeTableNamePattern = project.querydsl.excludeTableNamePattern
        String includeTableNamePattern = project.querydsl.includeTableNamePattern

        // The driver is created directly rather than through DriverManager, so its class must be
        // loadable from this plugin's class loader and have a public no-argument constructor.
        Driver driver = Class.forName(driverClass).newInstance()
        Properties properties = new Properties()
        // userName and password must both be set, because Properties throws NullPointerException
        // on a null value.
        properties.setProperty("user", userName)
        properties.setProperty("password", password)
        // A JDBC driver's connect returns null for a URL it does not accept, and the metaData
        // access below then fails.
        def connection = driver.connect(jdbcUrl, properties)

        def exporter = new MetaDataExporterExt()
        exporter.setPackageName(domainPackageName)

        exporter.setRepositorySrcPath(repositorySrcPath)
        exporter.setRepositoryPackageName(repositoryPackageName)

        exporter.setServiceSrcPath(serviceSrcPath)
        exporter.setServicePackageName(servicePackageName)

        File outputDir = new File(domainSrcPath)
        Task javaCompileTask = project.tasks.getByName("compileJava")
        // compileJava must already exist, so the java plugin has to be applied, or getByName
        // throws.
        javaCompileTask.source(outputDir)
        exporter.setTargetFolder(outputDir)
        exporter.setSerializerClass(MetaDataSerializer.class)
        exporter.setBeanSerializerClass(EntityBeanSerializer.class)
        SQLTemplates templates = new MySQLTemplates()
        Configuration configuration = new Configuration(templates)
        // MySQL json columns map to String, and datetime and date columns map to java.util.Date.
        configuration.registerType("json", String.class)
        configuration.registerType("datetime", Date.class)
        configuration.registerType("date", Date.class)
        // Primary keys are always exported, while foreign keys follow the extension flag.
        exporter.setExportPrimaryKeys(true)
        exporter.setExportForeignKeys(exportForeignKeys)
        exporter.setConfiguration(configuration)
        exporter.setTypeMappings(new JavaTypeMappings())
        exporter.setExcludeTableNamePattern(excludeTableNamePattern)
        exporter.setIncludeTableNamePattern(includeTableNamePattern)

        exporter.setColumnAnnotations(true)
        try {
            exporter.export(connection.metaData)
        } finally {
            connection.close()
        }
    }
}
