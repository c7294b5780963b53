// Writes entity beans with @Id and @GeneratedValue(strategy = IDENTITY) on primary keys.
package com.zaldevan.utils.codegen

import com.querydsl.codegen.BeanSerializer
import com.querydsl.codegen.EntityType
import com.querydsl.codegen.SerializerConfig
import com.querydsl.codegen.utils.CodeWriter
import com.querydsl.sql.codegen.support.PrimaryKeyData
import com.zaldevan.utils.codegen.annotation.GeneratedValueImpl
import com.zaldevan.utils.codegen.annotation.IdImpl

class EntityBeanSerializer extends BeanSerializer {

    @Override
    void serialize(EntityType model, SerializerConfig serializerConfig, CodeWriter writer) {
        // Gathers the columns of every primary key on the table into one set, so a table with a
        // two-column key marks both of its properties.
        Set<String> keyColumns = model.data[PrimaryKeyData]?.collectMany { it.columns } as Set
        // Matching uses the column name stored in each property's COLUMN data, not the property
        // name.
        model.properties.findAll { it.data.COLUMN.name in keyColumns }.each {
            it.addAnnotation(new IdImpl())
            it.addAnnotation(new GeneratedValueImpl())
        }
        // The annotations must be added before delegating, because the base serializer writes them
        // out along with the fields.
        super.serialize(model, serializerConfig, writer)
    }
}
