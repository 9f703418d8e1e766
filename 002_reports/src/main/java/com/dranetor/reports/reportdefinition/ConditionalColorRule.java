package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;

/***
  A rule that supplies a highlight color for a field value which matches the rule's condition.
*/
public class ConditionalColorRule extends com.dranetor.reports.reportdefinition.GridLine
{
    private FieldDefinition2 formulaField = null;
    private Color highlightColor;

    ConditionalColorRule()
    {
    }

    /**
     * Constructs a new ConditionalColorRule that is a copy of the given ConditionalColorRule.
     * @param rhs the ConditionalColorRule to be duplicated
     */
    ConditionalColorRule( ConditionalColorRule rhs )
    {
        super( rhs );
        this.highlightColor = rhs.highlightColor;
        this.formulaField = rhs.formulaField;
    }

    /** @see com.dranetor.reports.reportdefinition.GridLine#copy() */
    com.dranetor.reports.reportdefinition.GridLine copy( )
    {
        return new ConditionalColorRule( this );
    }

    /** @see com.dranetor.reports.reportdefinition.GridLine#getKind() */
    com.dranetor.reports.reportdefinition.GridLine.Kind getKind( )
    {
        return com.dranetor.reports.reportdefinition.GridLine.Kind.COLOR;
    }

    /***
     * Assigns the formula field to which this rule is attached
     * */
    public void setFormulaField( FieldDefinition2 newField )
    {
        this.formulaField = newField;
    }

    /***
     * Returns the formula field to which this rule is attached
     * */
    public FieldDefinition2 getFormulaField( )
    {
        return this.formulaField;
    }

    /***
      Defines the color to be used for a value which matches the rule
     @param color
    */
    void setHighlightColor( Color color )
    {
        highlightColor = color;
    }

    /***
     Returns the color used for a value which matches the rule
    */
    public Color getHighlightColor( )
    {
        return highlightColor;
    }

    /***
     Given a target field definition and a corresponding field value return what color should be used
     for the text if this field is currently matched by this rule
     @param fieldDef - the field whose value is to be checked
     @param fieldValue - the value of the field when the evaluation is being done
     @return Color for text to be drawn - null if no match or value for the target field is null
    */
    public Color getColorFor( FieldDefinition2 fieldDef, FieldValue fieldValue )
    {
        // A null value never matches, whatever the operator.
        if ( fieldValue == null )
            return null;

        // compare the target field against the field for which the conditions have been defined in the rule
        if ( fieldDef.isSummary2() && this.formulaField.isSummary2() )
        {
            // Two summary-style fields are compared by equals only when the target is a
            // SummaryField; for any other target no field check is made and only the value test
            // decides.
            if ( fieldDef instanceof SummaryField )
            {
                if ( ! ( (SummaryField) fieldDef ).equals( this.formulaField ) )
                    return null;
            }
        }
        // otherwise the rule only applies to the very same instance
        else if ( fieldDef != this.formulaField )
            return null;

        // now check whether the field value matches the rule.
        return this.matches( fieldValue ) ? this.highlightColor : null;
    }

    /**
     * Returns false when the formula field has no data definition or that has no report
     * definition. Codes 0 to 7 are the only ones that can match; any other code never matches.
     */
    boolean matches( FieldValue fieldValue )
    {
        // look at the formula field to get to the report definition
        FieldManagerBase context = this.formulaField.getDataDefinition();
        if ( context == null )
            return false;

        ReportDefinitionView reportDefinition = context.getReportDefinition();
        if ( reportDefinition == null )
            return false;

        // The report's comparator drives the ordering codes 2 to 7; codes 0 and 1 use equals and
        // ignore it.
        Comparator c = reportDefinition.getComparator();

        boolean match = false;
        FieldValue value1 = this.value.getValue();

        // The second value stays null without a stored second value; only the range codes 6 and 7
        // read it.
        FieldValue value2 = null;
        if (this.secondValue != null)
            value2 = this.secondValue.getValue();

        switch ( this.operator.getCode() )
        {
        case 0: // equal
            match = fieldValue.equals( value1 );
            break;
        case 1: // not equal
            match = ! fieldValue.equals( value1 );
            break;
        case 2: // less than
            match = ( fieldValue.compareTo( value1, c ) < 0 );
            break;
        case 3: // less than or equal
            match = ( fieldValue.compareTo( value1, c ) <= 0 );
            break;
        case 4: // greater than
            match = ( fieldValue.compareTo( value1, c ) > 0 );
            break;
        case 5: // greater than or equal
            match = ( fieldValue.compareTo( value1, c ) >= 0 );
            break;
        case 6: // within the range
            // An inclusive range with the first value as lower bound: with 10 and 20, a value of
            // 20 matches.
            match = ( ( fieldValue.compareTo( value1, c ) >= 0 ) && ( fieldValue.compareTo( value2, c ) <= 0 ) );
            break;
        case 7: // outside the range
            // The complement of code 6: with 10 and 20, 21 and 9 match but 20 does not.
            match = ( ( fieldValue.compareTo( value1, c ) < 0 ) || ( fieldValue.compareTo( value2, c ) > 0 ) );
            break;
        default:
            break;
        }

        return match;
    }

    /** @see com.dranetor.reports.reportdefinition.GridLine#equals(Object) */
    public boolean equals( Object rhs )
    {
        // Formula field and operator are compared by reference; the color is compared by value.
        if ( !(rhs instanceof ConditionalColorRule))
            return false;
        ConditionalColorRule rhsRule = (ConditionalColorRule)rhs;

        // both rules must refer to the same formula field
        if ( this.formulaField != rhsRule.getFormulaField() )
            return false;

        if ( this.operator != rhsRule.getOperator() )
            return false;
        if ( ! this.value.equals( rhsRule.getValue() ) )
            return false;
        // The second value is checked only when this rule has one; the other rule's second value
        // is ignored otherwise.
        if ( (this.secondValue != null) && (! this.secondValue.equals( rhsRule.getSecondValue() )) )
            return false;
        if ( this.highlightColor == null ? rhsRule.getHighlightColor() != null : ! this.highlightColor.equals( rhsRule.getHighlightColor() ) )
            return false;

        return true;
    }

    /**
     @see com.dranetor.reports.reportdefinition.GridLine#write(ObjectWriter, ReportDefinitionView)
    */
    public void write( ObjectWriter prw, ReportDefinitionView model ) throws ReportException, SerializationException
    {
        // Opening delimiter - block (major, subtype, version ).
        prw.beginBlock( 191, 1792, 4 );

        // The order here (operator code, value, presence flag, optional second value, color, flag,
        // optional field) must match readFields.
        prw.writeInt( operator.getCode() );
        value.write( prw );
        if ( secondValue != null )
        {
            prw.writeBoolean( true );
            secondValue.write( prw );
        }
        else
        {
            // if there is no value2 still write a false boolean
            prw.writeBoolean( false );
        }
        prw.writeColor( highlightColor );

        ReadContext rc = model.getFormatProperties();

        // tells whether the formula field is written to the record
        boolean isSummField2 = false;
        if ( formulaField.isSummary2() )
        {
            // Only a summary of the detailValueGrid kind sets the flag; the formula field must be
            // a SubreportLink whenever isSummary2 holds.
            isSummField2 = ( ( (SummaryField2) formulaField).getKind() == com.dranetor.reports.reportdefinition.SummaryField2.SummaryKind.detailValueGrid );
        }
        // write this boolean to the record so we can read it back correctly.
        prw.writeBoolean( isSummField2 );
        // A set flag means the field is left out of the record, so the reader must leave it null.
        if ( !isSummField2 )
        {
            rc.writeField( formulaField, prw );
        }

        // Closing delimiter - block.
        prw.endBlock();
    }

    /**
     @see com.dranetor.reports.reportdefinition.GridLine#read(RecordReader,ReportDefinitionView)
    */
    public static com.dranetor.reports.reportdefinition.GridLine read( RecordReader rr, ReportDefinitionView model ) throws ReportException
    {
        ConditionalColorRule gl = new ConditionalColorRule();
        gl.readFields( rr, model );
        return gl;
    }

    void readFields( RecordReader rr, ReportDefinitionView model ) throws ReportException
    {
        // Opening delimiter - block (major, subtype, version ).
        rr.beginBlock( 191, 1792, 101 );

        // Reads in the same order that write produces.
        operator = com.dranetor.reports.reportdefinition.comparisonOperator.fromCode( rr.readInt() );
        value = com.dranetor.reports.reportdefinition.ComparisonValue.read( rr );
        boolean hasSecondValue = rr.readBoolean();
        if ( hasSecondValue )
        {
            secondValue = com.dranetor.reports.reportdefinition.ComparisonValue.read( rr );
        }
        highlightColor = rr.readColor();

        // tells whether the formula field was left out of the record
        boolean isSummField = rr.readBoolean();
        // The formula field is null after reading whenever the flag was set.
        FieldDefinition2 field = null;
        ReadContext rc = model.getFormatProperties();
        if ( !isSummField )
        {
            field = rc.readField( rr );
        }

        setFormulaField( field );

        // Closing delimiter - block.
        rr.endBlock();

    }

    /**
     Returns the formula form of the formula field.
     @see com.dranetor.reports.reportdefinition.GridLine#getFormulaText
    */
    String getFormulaText( )
    {
        return this.formulaField.getFormulaForm();
    }

    /** A rule is simple unless its field or a field it depends on is a summary */
    boolean isSimple( )
    {
        // A summary field is never simple.
        if ( this.formulaField.isSummary() )
            return false;

        if ( this.formulaField.isSummary2() )
        {
            // A summary-style field must be a SubreportLink; a percentage summary is never simple.
            com.dranetor.reports.common.CommonUtil.Assert.check( this.formulaField instanceof SummaryField2 );
            SummaryField2 target = (SummaryField2)this.formulaField;
            if ( target.isPercentage() )
                return false;

            Set dependentFields = new HashSet();
            FieldDefinition2.buildDependencyFieldSet( target, dependentFields, new TraversalContext() );
            Iterator it = dependentFields.iterator();
            while ( it.hasNext() )
            {
                Object fo = it.next();
                com.dranetor.reports.common.CommonUtil.Assert.check( fo instanceof FieldDefinition2 );
                FieldDefinition2 field =  (FieldDefinition2) fo;
                com.dranetor.reports.common.CommonUtil.Assert.check( field != null );
                // The target is skipped because the dependency set may contain the field itself.
                if ( field.equals( target ) )
                    continue;
                if ( field.isSummary() )
                    return false;
            }
        }
        return true;
    }

    /**
     Takes no action in response to a change of the field.
     @return Action to be taken on the object whose field has changed
    */
    com.dranetor.reports.reportdefinition.GridLine.Action getAction( Object source, com.dranetor.reports.common.ChangeEvent event, FieldDefinition2 field )
    {
        return com.dranetor.reports.reportdefinition.GridLine.Action.CONTINUE;
    }

    /**
     Given a report reader, fill in all of the information for this rule
     @param in RecordReader - used for reading from the stream
     @param model ReadContext - used to resolve field reference
    */
    public void readLegacy( RecordReader in, ReadContext model ) throws ReportException
    {
        operator = com.dranetor.reports.reportdefinition.comparisonOperator.fromCode( in.readInt() );
        value = com.dranetor.reports.reportdefinition.ComparisonValue.readLegacy( in );
        // This flag decides whether a second value follows; the color is always present.
        boolean isRangeOperator = in.readBoolean();
        if ( isRangeOperator )
        {
            secondValue = com.dranetor.reports.reportdefinition.ComparisonValue.readLegacy( in );
        }
        highlightColor = in.readColor();

        // Read formula field
        boolean isLink = in.readBoolean();
        FieldDefinition2 field = null;
        if ( isLink )
        {
            int grandLevelIndex = in.readIndex();
            // A negative group level means no field follows, so the field stays null; otherwise it
            // resolves against the first element of that section.
            if ( grandLevelIndex >= 0 )
            {
                field = model.readField( in, model.getReportModel().getGroupLevelPair( grandLevelIndex ).getHeaderArea().getSection( 0 ) );
            }
        }
        else
        {
            field = model.readField( in, null );
        }
        setFormulaField( field );
    }

    /**
     Write out the data for this rule
     @param out ObjectWriter - knows how to write data, etc
    */
    public void writeLegacy( ObjectWriter out ) throws ReportException
    {
        out.writeInt( operator.getCode() );
        value.write( out );
        if ( secondValue != null )
        {
            out.writeBoolean( true );
            secondValue.write( out );
        }
        else
        {
            // if there is no value2 still write a false boolean
            out.writeBoolean( false );
        }
        out.writeColor( highlightColor );

        // The flag written here tells readLegacy whether a group level index comes before the
        // field.
        boolean isSummField = formulaField.isSummary2();
        out.writeBoolean( isSummField );
        if ( isSummField )
        {
            // group level of the summary's source layout, -1 if there is none
            int grandLevelIndex = -1;

            SectionLayout layout = ( (SummaryField2) formulaField ).getSource();
            if ( layout != null )
            {
                grandLevelIndex = layout.getGroupLevel();
            }
            out.writeIndex( grandLevelIndex );

            // without a group level the field itself is not written
            if ( grandLevelIndex == -1 )
                return;
        }

        formulaField.writeTo( out );

    }

}
