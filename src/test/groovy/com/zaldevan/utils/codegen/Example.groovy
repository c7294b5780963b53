// Runs generateQueryDSL as Gradle would; system properties named as settings override the defaults.
package com.zaldevan.utils.codegen

import groovy.io.FileType
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder

class Example {

    /**
     * Builds a throwaway project with the plugin applied and fills its querydsl extension with a
     * local MySQL login. It uses one src directory for all three outputs.
     */
    static Project project(File dir) {
        Project project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.apply(plugin: "java")
        project.apply(plugin: "com.zaldevan.utils.codegen")
        project.querydsl.with {
            driverClass = "com.mysql.cj.jdbc.Driver"
            jdbcUrl = "jdbc:mysql://localhost:3306/codegen?nullDatabaseMeansCurrent=true"
            userName = password = "codegen"
            domainSrcPath = repositorySrcPath = serviceSrcPath = new File(dir, "src").path
            domainPackageName = "example.domain"
            repositoryPackageName = "example.repository"
            servicePackageName = "example.service"
            // Any system property named like an extension property overrides that setting, for
            // example -DexcludeTableNamePattern=note. Only exportForeignKeys is converted, to a
            // boolean; all other values are set as strings.
            System.properties.subMap(properties.keySet()).each { String key, String setting ->
                setProperty(key, key == "exportForeignKeys" ? setting.toBoolean() : setting)
            }
        }
        project
    }

    static void generate(Project project) {
        // Runs the task's actions directly on the task rather than through Gradle's scheduler, so
        // no dependent tasks run first.
        project.tasks.generateQueryDSL.with { task -> actions.each { it.execute(task) } }
    }

    static void main(String[] args) {
        File dir = new File(System.getProperty("dir", "target/example")).absoluteFile
        try {
            generate(project(dir))
            // Prints the path of every generated file so a run shows what was written.
            new File(dir, "src").eachFileRecurse(FileType.FILES) { println it }
        } catch (e) {
            e.printStackTrace()
            System.exit(1)
        }
        System.exit(0) // else a thread of Gradle's keeps the JVM alive
    }
}
