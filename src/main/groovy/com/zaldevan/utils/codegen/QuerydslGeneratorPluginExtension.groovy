/*
 * Holds the database login, output folders, package names and table-name filters that the
 * generation task reads when it runs; foreign-key export is off unless set.
 */
package com.zaldevan.utils.codegen

class QuerydslGeneratorPluginExtension {
    String driverClass
    String userName
    String password
    String jdbcUrl
    String domainSrcPath
    String domainPackageName
    String repositorySrcPath
    String repositoryPackageName
    String serviceSrcPath
    String servicePackageName
    boolean exportForeignKeys = false
    String excludeTableNamePattern
    String includeTableNamePattern
}
