/*
 * Registers a "querydsl" settings block and a "generateQueryDSL" task, which reads those settings
 * when it runs.
 */
package com.zaldevan.utils.codegen

import org.gradle.api.Plugin
import org.gradle.api.Project

class QuerydslGeneratorPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.extensions.create("querydsl", QuerydslGeneratorPluginExtension)
        project.tasks.create("generateQueryDSL", QuerydslGeneratorTask)
    }
}
