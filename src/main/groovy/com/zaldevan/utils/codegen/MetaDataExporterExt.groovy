// Exports the tables that the include and exclude patterns let in, with a repository and a service each.
package com.zaldevan.utils.codegen

import com.querydsl.codegen.EntityType
import com.querydsl.sql.SchemaAndTable
import com.querydsl.sql.codegen.MetaDataExporter

import java.sql.DatabaseMetaData
import java.sql.ResultSet

/**
 * After the base class writes its classes, a repository source file and a service source file are
 * written for each entity type it created. The type list is filled by createEntityType while
 * super.export runs, which is why these extra files come last.
 */
class MetaDataExporterExt extends MetaDataExporter {
    String repositorySrcPath
    String repositoryPackageName
    String serviceSrcPath
    String servicePackageName
    String excludeTableNamePattern
    String includeTableNamePattern

    /**
     * Filled during the base export and read once it ends; the list is not cleared between export
     * calls.
     */
    private final List<EntityType> entityTypes = []

    @Override
    void export(DatabaseMetaData md) {
        // With neither pattern set, the base class's own table pattern is used unchanged.
        // Otherwise every table is listed and filtered here, and the names that pass go back as a
        // comma-joined pattern. Each regex must match the whole name; for example, include
        // "person|note" with exclude "note" leaves only person.
        if (includeTableNamePattern || excludeTableNamePattern) {
            List<String> tableNames = []
            ResultSet tables = md.getTables(null, null, "%", null)
            while (tables.next()) {
                String name = tables.getString("TABLE_NAME")
                if (name.matches(includeTableNamePattern ?: ".*") && !name.matches(excludeTableNamePattern ?: "")) {
                    tableNames << name
                }
            }
            // When the filters let no table through, the method returns before exporting, so no
            // beans, repositories or services are written.
            if (!tableNames) {
                return
            }
            setTableNamePattern(tableNames.join(","))
        }
        super.export(md)
        entityTypes.each { writeRepositoryAndService(it) }
    }

    @Override
    protected EntityType createEntityType(SchemaAndTable schemaAndTable, String className) {
        EntityType type = super.createEntityType(schemaAndTable, className)
        entityTypes << type
        type
    }

    private void writeRepositoryAndService(EntityType type) {
        String bean = type.simpleName
        // The repository queries through the Q class, using the bean name uncapitalized as its
        // alias (Person gives person). Its save method returns the count of inserted rows.
        write(repositorySrcPath, repositoryPackageName, "${bean}Repository", type, """
import com.querydsl.sql.SQLQueryFactory;
import ${type.packageName}.Q${bean};

public class ${bean}Repository {
    private final SQLQueryFactory queryFactory;
    private final Q${bean} table = new Q${bean}("${bean.uncapitalize()}");
    public ${bean}Repository(SQLQueryFactory queryFactory) { this.queryFactory = queryFactory; }
    public List<${bean}> findAll() { return queryFactory.selectFrom(table).fetch(); }
    public long save(${bean} bean) { return queryFactory.insert(table).populate(bean).execute(); }
}
""")
        write(serviceSrcPath, servicePackageName, "${bean}Service", type, """
import ${repositoryPackageName}.${bean}Repository;

public class ${bean}Service {
    private final ${bean}Repository repository;
    public ${bean}Service(${bean}Repository repository) { this.repository = repository; }
    public List<${bean}> findAll() { return repository.findAll(); }
    public long save(${bean} bean) { return repository.save(bean); }
}
""")
    }

    /**
     * Puts the class under srcPath in one directory per package segment and creates any missing
     * directories. It prepends the package line, the List import and the bean import that both
     * bodies rely on.
     */
    private static void write(String srcPath, String packageName, String className, EntityType type, String body) {
        File file = new File(srcPath, "${packageName.replace('.', '/')}/${className}.java")
        file.parentFile.mkdirs()
        file.text = "package ${packageName};\n\nimport java.util.List;\nimport ${type.fullName};${body}"
    }
}
