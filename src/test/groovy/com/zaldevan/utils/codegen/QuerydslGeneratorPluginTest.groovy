/*
 * Tests the plugin end to end against a local MySQL database, using Example to build a project in
 * a temporary directory. The tables are created once before all tests. Each test then changes
 * settings on its own project, regenerates into a cleared src directory and inspects the files by
 * class name. One test also compiles the generated sources, loads them and runs a save and a query
 * through them.
 */
package com.zaldevan.utils.codegen

import com.querydsl.sql.MySQLTemplates
import com.querydsl.sql.SQLQueryFactory
import groovy.io.FileType
import org.gradle.api.Project
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import javax.tools.ToolProvider
import java.sql.DriverManager

import static groovy.test.GroovyAssert.shouldFail

class QuerydslGeneratorPluginTest {
    /**
     * The directory is static, so the one-time table setup and each test's project share the same
     * directory and settings.
     */
    @TempDir
    static File dir
    Project project = Example.project(dir)

    static connect(Project project) {
        // Opens a new connection from the extension's current values, so settings changed within a
        // test take effect.
        project.querydsl.with { DriverManager.getConnection(jdbcUrl, userName, password) }
    }

    @BeforeAll
    static void createTables() {
        connect(Example.project(dir)).createStatement().with {
            execute("DROP TABLE IF EXISTS address, person, note")
            // Note has no key, person has an auto-increment key, and address adds a column that
            // refers to person.
            execute("CREATE TABLE note (text VARCHAR(40))")
            execute("CREATE TABLE person (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40))")
            execute("CREATE TABLE address (id INT AUTO_INCREMENT PRIMARY KEY, person_id INT REFERENCES person (id))")
            connection.close()
        }
    }

    Map generate() {
        // Clearing src first keeps files from an earlier generation out of the map. The map keys
        // are file names without .java, such as QAddress.
        new File(dir, "src").with { deleteDir(); mkdir() }
        Example.generate(project)
        def files = [:]
        new File(dir, "src").eachFileRecurse(FileType.FILES) { files[it.name - ".java"] = it }
        files
    }

    @Test
    void appliedPluginWritesQueryClassesWithKeysIntoCompileJava() {
        String address = generate().QAddress.text
        assert address.contains("createPrimaryKey(id)") && !address.contains("ForeignKey")
        assert project.tasks.compileJava.source.files*.name.contains("QPerson.java")
        // Foreign keys appear in the Q classes only after this setting is switched on.
        project.querydsl.exportForeignKeys = true
        assert generate().QAddress.text.contains("createForeignKey(personId")
    }

    @Test
    void generatedBeanRepositoryAndServiceWork() {
        def files = generate()
        String person = files.Person.text
        assert person.count("@Id") == 1 && person.count("@GeneratedValue(strategy=javax.persistence.GenerationType.IDENTITY)") == 1
        // Twelve files: an entity, a Q class, a repository and a service for each of the three
        // tables.
        assert files.size() == 12
        // A zero exit code means all the generated sources compile together into dir.
        assert ToolProvider.systemJavaCompiler.run(null, null, null, ["-d", dir.path] + files.values()*.path as String[]) == 0
        def loader = new URLClassLoader([dir.toURI().toURL()] as URL[], getClass().classLoader)
        // Loads a class by its name under the example package and builds it with the given
        // constructor arguments.
        def load = { String name, Object... args -> loader.loadClass("example.$name").newInstance(args) }
        def service = load("service.PersonService", load("repository.PersonRepository",
                new SQLQueryFactory(new MySQLTemplates(), { connect(project) })))
        def bean = load("domain.Person").tap { name = "Ada" }
        assert service.save(bean) == 1 && service.findAll()*.name == ["Ada"]
    }

    @Test
    void tableFiltersLeaveOutTables() {
        project.querydsl.excludeTableNamePattern = ".*"
        // Excluding every name leaves no tables, so nothing is generated.
        assert generate().isEmpty()
        project.querydsl.with { includeTableNamePattern = "person|note"; excludeTableNamePattern = "note" }
        assert generate().keySet() == ["Person", "PersonRepository", "PersonService", "QPerson"] as Set
    }

    @Test
    void badLoginOrUrlFailsTheTask() {
        project.querydsl.password = "wrong"
        // A wrong password and an unknown URL must each make the task throw.
        shouldFail { Example.generate(project) }
        project.querydsl.with { password = "codegen"; jdbcUrl = "jdbc:unknown://localhost/codegen" }
        shouldFail { Example.generate(project) }
    }
}
