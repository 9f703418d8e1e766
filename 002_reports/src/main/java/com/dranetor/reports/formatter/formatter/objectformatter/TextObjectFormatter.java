package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.RunListWriter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.formatter.formatter.encapsulation.WriteMode;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ElementPosition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphMarker;
import com.dranetor.reports.reportdefinition.ReportAreaObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportElementBuilder;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarFieldType;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.reportdefinition.ValueFormatter;

import java.util.Locale;

public class TextObjectFormatter extends CuttableFormatter 
{

    /**
     * Build up the TextObjectFormatter object from the factory, using the parameters. 
     * @param clip is the area that we are allowed to render into
     * @param validArea is the valid area for white space expanding decorations
     * @param tor is the ReportObject being formatted right now
     * @param position is the cell range that we are formatting into
     */
	protected TextObjectFormatter (Boundary clip, Boundary validArea, TextObject2 tor, CellRange position) 
    throws FormatterException
	{
		super (clip, validArea, tor, position);
	}

    /**
     * Put this ReportObject to the list of objects that we need to write out
     * @param state is the place where we put the list of objects
     */
	protected void addReportObject(final FormatterState state)
	{
		// A null report object is not registered.
		if (this.reportObject != null)
		{
			state.addReportObject (this.reportObject, this);
		}
	}
	
    /**
     * Write a TextObject instance. The object is written as rich text when
     * it has paragraphs, is rotated or is in a group.
     * @param state is a place to store state information
     * @param stream is the place we write information to
     * @exception com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException is thrown for serialisation errors
     * @exception SerializationException is thrown if string tables are not handled properly
     */
    public void encapsulate (final FormatterState state, final ObjectWriter stream)
    throws EncapsulationException, SerializationException
	{
        com.dranetor.reports.common.CommonUtil.Assert.isTrue(this.getPageLayout() != null);
        
		final int OBJECT_TYPE = 1360;
        final boolean hasSubreports = 
            false;
		
        // always write richText for a string in a group
        final boolean richText = ((TextObject2)this.reportObject).hasParagraphs() ||
							    this.objectProperties.getRotation() != 0.0 ||
							    ((TextObject2)this.reportObject).isInGroup() ||
							    hasSubreports;

		// The begin tag depends on richText and on grid or group membership. The same richText
		// decides whether runs and an end tag follow the record.
		this.writeBeginTag(stream, richText, OBJECT_TYPE);
        
		//call inherited encapsulate to write out objects they handle
		super.encapsulate(state, stream);
		
		final RunList runList = this.getPageLayout();
        int first = 0;
        int count = 0;
        // When the cut lies below the text, first and count stay 0.
        if (!this.isCutBelowText())
        {
            first = this.getCutStart();
            count = this.getCutLength();
        }
        
        //This is one better than the first char offset
        final int beginOffset = richText ? 1 : (first + 1);

        // Rich text always starts at 1. Plain text starts one past the cut start; for example,
        // first = 10 gives beginOffset 11.
        // A part cut below the text shows none of it: its lines were all placed on the page before.
        final int endOffset = beginOffset + (this.isCutBelowText() ? 0 : this.computeOffset(first));

        //Assert that we're not generating more RTF data than we can
		com.dranetor.reports.common.CommonUtil.Assert.isTrue (endOffset < 0x7fff);
		
		// Both offsets are written as 16 bits, which is why endOffset is asserted below 0x7fff.
		stream.writeInt16 (beginOffset);
		
        stream.writeInt16 (endOffset);
		
		// If in grid or in group, write out grid position or page range 
		if(this.getTextDefinition().isReferenced() || this.getTextDefinition().isInGroup()){
            // The page range is written here as signed 16-bit for grid or group. A grid object
            // writes it again, unsigned, after the conditional format.
            this.writeTextPosition(state, stream);
		}

        if (this.isCutBelowText())
            stream.writeString("");
        else
            this.writeCaption(stream);
		
        //Adornment
        stream.write (this.getAdornment());
		
        int textOffset = 0;
		// The run-list position is looked up only for a cut starting after 0; otherwise 0 is
		// written.
		if(first > 0)
		{
			textOffset = runList.getPosition(first, false);
		}
		stream.writeUInt16 (textOffset);
        
		// A fixed 32-bit zero keeps the record layout.
		stream.writeInt32 (0);
        
		this.encodeConditionalFormat(state, stream);
		
		// If in grid, write out grid position and grow direction
		if(this.getTextDefinition().isReferenced())
		{
            this.writeGridPosition(state, stream);
		}
		
		stream.endRecord();
		
		// Runs go after the record is closed, then the end tag closes the pair opened by
		// writeBeginTag.
		if (richText) 
		{
            new RunListWriter(runList).writeRuns(state, stream, WriteMode.RUNS, first, count);
			
			this.writeEndTag(stream, OBJECT_TYPE);
		}		
	}

	private void writeEndTag(final ObjectWriter stream, final int OBJECT_TYPE) 
    throws SerializationException
	{
		// Grid or group objects pair begin tag 59 (rich) or 61 (plain) with end tag 60. Others
		// pair 49 or 51 with 50.
		int tag;
		if( this.getTextDefinition().isReferenced() || this.getTextDefinition().isInGroup()) 
		{
            tag = 60;
		}
		else
		{
            tag = 50;
		}
        stream.beginRecord (tag, OBJECT_TYPE, 0);
        stream.endRecord();
	}

	private void writeBeginTag(final ObjectWriter stream, final boolean richText, final int OBJECT_TYPE) 
    throws SerializationException
	{
        int tag = 0;
		//If in grid or in group
		if(this.getTextDefinition().isReferenced() || this.getTextDefinition().isInGroup())
		{
			if (richText) 
			{
                tag = 59;
			}
			else 
			{
                tag = 61;
			}
		}
		else 
		{
			if (richText) 
			{
                tag = 49;
			}
			else 
			{
                tag = 51;
			}
		}
		stream.beginRecord (tag, OBJECT_TYPE, 2);
	}

	private void writeTextPosition(final FormatterState state, final ObjectWriter stream)
    throws SerializationException 
	{
		com.dranetor.reports.common.CommonUtil.Assert.isTrue(this.getTextDefinition().isReferenced() || this.getTextDefinition().isInGroup(), "Text objet not in grid");

        final ElementPosition reference = state.getPageRange();

        stream.writeInt16 (reference.getStart());
        stream.writeInt16 (reference.getEnd());
	}

	private void writeGridPosition(final FormatterState state, final ObjectWriter stream)
    throws SerializationException 
	{
		com.dranetor.reports.common.CommonUtil.Assert.isTrue(this.getTextDefinition().isReferenced(), "Text objet not in grid");
        final ElementPosition reference = state.getPageRange();
        stream.writeUInt16 (reference.getStart());
        stream.writeUInt16 (reference.getEnd());
	}
    
    public void writeSubreports (final FormatterState state, final ObjectWriter stream)
    throws EncapsulationException, SerializationException
    {
        // Subreports write every run, from 0 to the full char count.
        final RunList runList = this.getPageLayout();
        new RunListWriter(runList).writeRuns(state, stream, WriteMode.RUNS, 
                                             0, runList.getCharCount());
    }

	protected FormattedText createReportSection(CellRange position)
	throws FormatterException
	{
		FormattedText returnText;

		final FormattedText originalDefinition = this.getTextDefinition().getParagraphs(); 

		// Embedded fields are expanded only when all paragraphs are set; otherwise the paragraphs
		// are returned unchanged.
		if(originalDefinition.allParagraphsSet())
		{
			// stretchToFit takes the shrink-to-fit setting.
			boolean stretchToFit = (this.getTextDefinition().isShrinkToFit());
			returnText = expandEmbeddedFields(originalDefinition, stretchToFit, position);
		}
		else
		{
			returnText = this.getTextDefinition().getParagraphs();
		}

		return returnText;
	}

    /**
     *
     * Tests if an object is a 'P' field, i.e., a formatted field that looks like
     * text.
     * 
     * @param object - object to test.
     * @return true - means it is a 'P' field. 
     */
    private static boolean isPlainTextField(final ReportAreaObject object)
    {
        // a 'P' field is a special field of type P
        final FieldDefinition2 definition = object.getFormatting();
        // A field that is not a special var field is never a 'P' field.
        if(!definition.isSpecialVarField()) {
            return false;
        }
        SpecialVarField svf = (SpecialVarField) definition;
        if(svf.getSpecialVarType() == SpecialVarFieldType.P) {
            // it's a p field therefore plain text
            return true;
        }
        
        return false;
    }
    
	// marks up the 'P' field with start and end paragraph markers
	protected FormattedText expandEmbeddedFields(final FormattedText originalDefinition, 
												 final boolean stretchToFit,
                                                 final CellRange position) 
    throws FormatterException
	{
   		com.dranetor.reports.common.CommonUtil.Assert.isTrue(originalDefinition.allParagraphsSet(), 
				"Failed Assert: originalDefinition.hasEmbeddedFields ()");

		ReportElementBuilder builder = new ReportElementBuilder();

		for(int i = 0; i < originalDefinition.getParagraphCount(); ++i)
		{
			boolean wasField = false;
			
			final Paragraph paragraph = originalDefinition.getParagraph(i);
			builder.addBlock(paragraph);

			for(int j = 0; j < paragraph.getElementCount(); ++j)
			{
				final ParagraphElement element = paragraph.getElement(j);
	            
				// TextObject elements are copied as they are. Any other element must be a
				// ReportAreaObject; it is formatted to text, and 'P' fields are wrapped in markers
				// 1 (start) and 2 (end).
				if(element instanceof TextObject)
				{
                	builder.addElement(element);
				}
				else
				{
					wasField = true;
                    
                    com.dranetor.reports.common.CommonUtil.Assert.isTrue(element instanceof ReportAreaObject);
                    final boolean isPField = isPlainTextField((ReportAreaObject)element);
                    //put the pare start marker if we are a plain text field
                    if(isPField) {
                        builder.addTextElement(new ParagraphMarker(1, element));	
                    }
                    

                    final ReportAreaObject ro = (ReportAreaObject)element;
					this.appendField(ro, builder, position);
                    //put the pare end marker if we are a plain text field
                    if(isPField) {
                        builder.addTextElement(new ParagraphMarker(2, element));	
                    }
				}
			}

			// After a paragraph with a field under shrink-to-fit, the builder is flushed. The
			// exception is the last paragraph when the builder holds at most one element.
			if(wasField && stretchToFit){
				if(i != originalDefinition.getParagraphCount() - 1 ||
				   builder.getCount() > 1)
				{
					builder.flushCurrent();
				}
			}
		}

		return builder.swapBuffer();
	}

    private void appendField(final ReportAreaObject object, final ReportElementBuilder builder,
                             final CellRange position)
    throws FormatterException
	{
		final FieldDefinition2 inner = object.getFormatting();	

		ValueType valueType = inner.getValueType();
		FontColourProperties properties = object.getFontColourProperties();
		FieldProperties fieldProperties = object.getTextFormat();
		FieldValue fieldValue = null;
        
        try 
        {
	        // Font and field properties are resolved against the position only when a value
	        // exists.
	        fieldValue = position.getFieldValue(object.getFormatting());
	        if (fieldValue != null) 
	        {
		        properties = 
	            	properties.resolveWith(position);
	            fieldProperties =		     
					fieldProperties.substituteCopy(position);
	        }
        } 
        catch (FieldException ex) 
        {
            // A FieldException is logged and then rethrown wrapped in a FormatterException.
            FormatLogger.logError(ex);
            throw new FormatterException(ex);
        }

		if(fieldValue == null)
		{
			// Null field.  Since we need to put in an object, 
			// put in a null string -- it will be sized correctly.
			builder.addText ("", properties, object.getTextStyle(), false);
		}
		else
		{
			final Locale locale = 
				((ReportDefinitionView)this.getTextDefinition().getDocument()).getLocale();
        
			ValueFormatter formatter = ValueFormatter.createWithProperties(fieldValue, valueType, fieldProperties, 						
										this.objectProperties, locale, true);
		
			String originalText = "";
    
			// With no formatter, empty text is still added so the element keeps its place.
			if(formatter != null)
			{
				originalText = formatter.buildFullText();
			}
            
            StringFieldProperties sfp = fieldProperties.getStringProperties();
            // The string properties' text interpretation decides how the built text is parsed.
            final int interp = sfp.getTextInterpretation().value();
			
			builder.addInterpretedText(
							originalText, 
							properties, 
							object.getTextStyle(),
							false,
							this.getTextDefinition().getDocument(),
                            interp);
		}
	}

    /**
     * Returns the text definition for this object
     * @return the TextObject
     */
    public TextObject2 getTextDefinition()
    {
        return (TextObject2)this.getReportObject();
    }

    /** A text object's width fits its laid-out text when it is set to shrink to fit. */
    protected boolean isWidthAutoFit() {
        return getTextDefinition().isShrinkToFit();
    }

    int getTopOffset() {
        return getTextDefinition().getAlignment2();
    }
}
