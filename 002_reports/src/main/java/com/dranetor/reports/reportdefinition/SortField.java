/*
 * Pairs one field with a sort direction. Setting the field goes through
 * FieldDefinition2.swapFieldReferences, which the constructors, clear and dispose also use. Once
 * attached, the sort listens to its field. A delete event for that field clears it and passes
 * OBJECT_DELETED on. There are two stored forms: a block form (write/read), which goes through the
 * read context, and a legacy form (writeFields/readLegacy), which uses a presence flag and a
 * FieldReference.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportElementBase;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/***
  A field and a direction used for sorting.
*/
public class SortField extends ReportElementBase implements ReportElement
{
    /**
     * Null means no field is set. clear, dispose and a delete event all return it to null.
     */
    FieldDefinition2 sortField = null;
    FieldKind sortDirection = FieldKind.ASCENDING;


    // No default constructor!
    private SortField ()
    {
    };


    /**
     Create a SortField with the given field definition and direction.
     */
    public SortField(FieldDefinition2 sortField, FieldKind sortDirection)
    {
        super();
        // Goes through setSortField rather than assigning directly, so the reference swap also
        // happens on construction.
        setSortField(sortField);
        this.sortDirection = sortDirection;
    }


    /**
     * Create a SortField with the field and direction of the given one.
     *
     * @param sf the sort field to copy
     */
    public SortField(SortField sf)
    {
        // Shares the same field instance and direction, so the copy equals the original.
        this(sf.sortField, sf.sortDirection);
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();

        b.append("SortField:");
        b.append("<field=" + sortField + ">");
        b.append("<direction=" + sortDirection + ">");

        return b.toString();
    }


    public boolean equals (Object obj)
    {
        if (obj == null || getClass() != obj.getClass())
            return false;

        SortField sf = (SortField) obj;
        // The field is compared by identity, not by equals, so two different field objects never
        // match even if they describe the same column.
        return sortDirection == sf.sortDirection && sortField == sf.sortField;
    }


    public int hashCode ()
    {
        // Direction hash plus 31 times the field hash. For example, with hashes 7 and 10 this
        // gives 7 + 310 = 317, and a null field leaves just 7.
        int code = sortDirection.hashCode();

        if (sortField != null)
            code += 31 * sortField.hashCode();

        return code;
    }


    public void clear()
    {
        setSortField(null);
    }


    public void onEvent( Object obj, ChangeEvent eventId, Object data)
    {
        // Reacts only to the deletion of the exact field instance held here. Other events and
        // other objects are ignored.
        if (eventId == ChangeEvent.OBJECT_DELETED && obj == sortField)
        {
            setSortField(null);
            // Passes the deletion on to this element's own listeners after the field has been
            // cleared.
            notifyChange (ChangeEvent.OBJECT_DELETED);
        }
    }


    public FieldDefinition2 getSortField()
    {
        return sortField;
    }


    void setSortField(FieldDefinition2 sortField)
    {
        // swapFieldReferences receives the old field, the new field and this as owner, and its
        // return value becomes the stored field.
        this.sortField = FieldDefinition2.swapFieldReferences(this.sortField, sortField, this);
    }


    public FieldKind getSortDirection()
    {
        return sortDirection;
    }


    void setSortDirection(FieldKind direction)
    {
        this.sortDirection = direction;
    }

	public void collectDependencies( Set dependencies, TraversalContext travCtx )
	{
		// Adds the sort field's dependencies to the given set.
		FieldDefinition2.buildDependencyFieldSet(sortField, dependencies, travCtx);
	}


	// Here starts the part of code that reads/writes itself from/to the report

    public void write( ObjectWriter p, ReportDefinitionView model )
        throws
            ReportException,
            SerializationException
    {
        // Opening delimiter - block (major, subtype, version ).
        p.beginBlock( 41, ObjectKind2.SORT_FIELD.getCode(), 1 );
        ReadContext rc = model.getFormatProperties();
        // The field is written through the read context and the direction follows as an int code;
        // read must consume them in the same order.
        rc.writeField( sortField, p );
        p.writeInt( sortDirection.getCode() );
        // Closing delimiter - block.
        p.endBlock();
    }

    public static SortField read( RecordReader p, ReportDefinitionView model )
        throws
            ReportException,
            SerializationException
    {
        // Opening delimiter - block (major, subtype, version ).
        p.beginBlock( 41, ObjectKind2.SORT_FIELD.getCode(), 2 );
        ReadContext rc = model.getFormatProperties();
        FieldDefinition2 field = rc.readField( p );
        // Field first, then direction, matching the order in write.
        FieldKind direction = FieldKind.fromCode( p.readInt() );
        // Closing delimiter - block.
        p.endBlock(  );
        return new SortField( field, direction );
    }

    public void writeFields( ObjectWriter out, ReportDefinition reportDefinition )
        throws
            ReportException,
            SerializationException
    {
        // A presence flag comes first, so a null field writes no reference and readLegacy reads
        // none.
        boolean isNotNull = (sortField != null );
        out.writeBoolean( isNotNull );
        try
        {
            if (isNotNull)
            {
                FieldReference.write( sortField.getID(), out );
            }
        }
        catch (ReportLoadException rle)
        {
            // Load failures while writing the reference are rethrown as ReportException.
            throw new ReportException( rle );
        }
        out.writeInt( sortDirection.getCode() );
    }

    public static SortField readLegacy(RecordReader in, ReportDefinition reportDefinition)
            throws ReportException, SerializationException
    {
        // The read context must be a ReportObjectFactory, otherwise this cast throws
        // ClassCastException.
        ReportObjectFactory rof= (ReportObjectFactory)reportDefinition.getReadContext();
        FieldDefinition2 sortField = null;
        boolean isNotNull = in.readBoolean();
        if ( isNotNull )
        {
            FieldReference sortFieldRef = FieldReference.read( in );
            // The reference is resolved at once, so the resulting sort holds the field object.
            sortField = rof.resolveField( sortFieldRef );
        }
        FieldKind sortDir = FieldKind.fromCode( in.readInt() );
        return new SortField( sortField, sortDir );
    }

    // The names callers use for the members above.

    public FieldDefinition2 getField()
    {
        return getSortField();
    }

    /** Starts listening to the sort field (a deleted field clears the sort). */
    public void attach(ReportDefinition model)
    {
        // Registers this sort as a listener so onEvent sees deletion of its field; it does nothing
        // when no field is set. detach undoes it.
        if (sortField != null)
            sortField.addListener(this);
    }

    public void detach(ReportDefinition model)
    {
        if (sortField != null)
            sortField.removeListener(this);
    }

    public void dispose()
    {
        // Releases the field through setSortField(null) by way of clear.
        clear();
    }

    public void collectFields(java.util.Set fields, FieldCollectionOptions options)
    {
        FieldDefinition2.collectReferences(sortField, fields, options);
    }

    public FieldDefinition2 getDefinition()
    {
        return getSortField();
    }

    /** The text of the sorted field; a summary gives only its field's name when plainSummary is set. */
    public String getDisplayText(boolean plainSummary)
    {
        FieldDefinition2 field = getField();
        // Summary fields build their own text and honour plainSummary. Other fields use their
        // display text, and a missing field gives an empty string.
        if (field instanceof SummaryField2)
            return ((SummaryField2) field).getDisplayText(plainSummary);
        return field == null ? "" : field.getDisplayText();
    }
}
