/*
 * Applies name and value pairs read from a database cursor to a labyrinth object, resolving each
 * name to a Property that sets the value on the object.
 */
package com.miletec.pitman.persistence;

import android.database.Cursor;

import com.miletec.pitman.labyrinth.objects.LabyrinthObject;
import com.miletec.pitman.labyrinth.properties.Property;
import com.miletec.pitman.labyrinth.properties.PropertyResolver;

public class DBTools {
    public static void setProperties(LabyrinthObject obj, Cursor cursor) {
        if ( cursor.getCount() > 0 )
            while( !cursor.isLast() ) {
                cursor.moveToNext();
                // column 0 holds the property name, column 1 its value
                String propName = cursor.getString( 0 );
                String propValue = cursor.getString( 1 );
                Property property = PropertyResolver.getResolver().resolveProperty( propName );
                property.set( obj, propValue );
            }
    }
}
