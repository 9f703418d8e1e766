package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.reportdefinition.StringFieldProperties.TextInterpretationType;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabStop;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Converts RTF or HTML text into paragraphs and text runs appended to the given FormattedText,
 * keeping the current paragraph, character and paragraph formats as it goes.
 */
class RtfHtmlConverter
{
	private FormattedText formattedText;
	private ReportDefinition context;

	private Paragraph paragraph = null;
	private Stack formatStack; // saved format information
	private Stack paragraphFormatStack; // saved paragraph information
	private FontColourProperties charFormat = null; // format information in use
	private ParagraphFormat paragraphFormat = null;
	private DefaultStyledDocument document = null;

	private static final int UNIT_SPACING = 65536; // spacing value of 1
	private static final int TWIPS_PER_PIXEL = 20;

	private static final String STRIKE_ATTR = "strike";
	private static final String FLAG_ATTR = "v";
	private boolean rightToLeft; // per document reading order
	private static final String RTF_PREFIX = "{\\rtf";
	private static final String HTML_PREFIX = "<html>";
	private static final String RTF_STAR_GROUP = "{\\*";
	private static final String RTF_TAB = "\\ts";
	private static final String LTR_PAR = "\\ltrpar";
	private static final String RTL_PAR = "\\rtlpar";
	private static final String RTL_DOC = "\\rtldoc";
	private static final String CELL = "\\cell"; // convert to \t
	private static final String ROW = "\\row"; // convert to \n

	// delimiters { or } or \r or \n or \
	private static final String RTF_DELIMITERS = "{}\r\n\\";

	private RtfHtmlConverter() { }

	RtfHtmlConverter(FormattedText formattedText,
			FontColourProperties initialFormat,
			ParagraphFormat initialParagraphFormat,
			ReportDefinition context)
	{
		this.context = context;
		this.formattedText = formattedText;

		this.paragraph = null;
		this.formatStack = new Stack();

		this.charFormat = initialFormat;
		this.paragraphFormatStack = new Stack();

		this.paragraphFormat = initialParagraphFormat;
	}

	public static StringFieldProperties.TextInterpretationType detectTextType(String text)
	{
		TextInterpretationType textType;
		// "{\rtf" must start the text, in this case, and the text must be longer than it, so
		// "{\rtf" alone is uninterpreted. "<html>" is matched in any case anywhere. A null text
		// throws NullPointerException.
		if (text.length() > RTF_PREFIX.length() && text.startsWith(RTF_PREFIX))
		{
			textType = TextInterpretationType.rtf;
		}
		else if (text.length() > HTML_PREFIX.length())
		{
			// The HTML tag need not be at the beginning of the string, e.g.
			// "xyz<html><body><br><p>whatever</p></body></html>"

			textType = TextInterpretationType.uninterpreted;
			int end = text.length() - HTML_PREFIX.length();
			// e.g. a 10 character text checks windows starting at 0 to 4, the last being 4..10.
			for (int idx = 0; idx <= end; idx++)
			{
				String substr = text.substring(idx, idx + HTML_PREFIX.length());
				if (substr.compareToIgnoreCase(HTML_PREFIX) == 0)
				{
					textType = TextInterpretationType.html;
					break;
				}
			}
		}
		else
			textType = TextInterpretationType.uninterpreted;
		
		return textType;
	}

	// Parses the RTF with the DefaultStyledDocument and RTFEditorKit of swing.
	public void loadRtf(String rtf)
		throws BadLocationException, IOException
	{
		// Remove "{\*" groups holding "\ts" and escape the control words
		// that are handled by preprocessRtf.
		String processedRtf = stripRtfGroups(rtf);

		StringReader rtfInput = new StringReader(processedRtf);
		document = new DefaultStyledDocument();
		RTFEditorKit rtfKit = new RTFEditorKit();
		// Each call reads into a fresh document.
		rtfKit.read(rtfInput, document, 0);

		// Reset before the walk. preprocessRtf sets it when a run holds "\rtldoc", and only
		// paragraph elements that come after that run take right-to-left order.
		rightToLeft = false;

		if (document.getLength() != 0)
		{
			// The walk is pre-order, so each paragraph element sets this.paragraph before its
			// content runs use it in preprocessRtf and the line spacing code.
			walkElements(document.getDefaultRootElement()); 
			// Remove the last paragraph if it is empty and not the only one.
			if (paragraph.isEmpty() && formattedText.getParagraphCount() > 1)
			{
				formattedText.removeParagraph(paragraph);
			}
		}
		else
		{
			// No content was read, so add the text as one paragraph with the
			// initial paragraph format and initial character format.
			this.paragraph = new Paragraph(context);
			this.paragraph.applyFormat(paragraphFormat);
			this.formattedText.appendParagraph(paragraph);
			// The stripped text, not the input, goes in as a single run.
			this.formattedText.appendTextRuns(processedRtf, charFormat, 0, true);
		}
	}

	public void parseHtml(String html)
		throws IOException, BadLocationException
	{
		ParserDelegator parser = new ParserDelegator();
		HtmlCallback callback = new HtmlCallback(this);

		StringReader htmlReader = new StringReader(html);
		BufferedReader input = new BufferedReader(htmlReader);

		// The third argument makes the parser ignore a charset declared in the HTML. The callback
		// writes into this converter's paragraph, formats and formattedText.
		parser.parse(input, callback, true);
	}


	// Removes each ignorable group starting with "{\*" that holds a "\ts"
	// control word, including its braces, then escapes the direction and table
	// control words so that the RTF reader keeps them as text, and finally
	// removes the "\slmult0" control words.
	//
	private String stripRtfGroups(String rtf)
	{
		StringBuffer buffer = new StringBuffer(rtf);
		int groupBegin;
		int startTsIndex = 0;
		// startTsIndex moves one past each hit first, so a "\ts" not preceded by "{\*" is skipped
		// and the search goes on.
		while ((groupBegin = rtf.indexOf(RTF_TAB, startTsIndex)) != -1)
		{
			startTsIndex = groupBegin + 1;
			
			// Look 3..5 characters back for RTF_STAR_GROUP.
			String prev3 = rtf.substring(groupBegin-3, groupBegin);
			String prev4 = rtf.substring(groupBegin-4, groupBegin-1);
			String prev5 = rtf.substring(groupBegin-5, groupBegin-2);
			
			// Move the start back to the group's '{'.
			if (prev3.equals(RTF_STAR_GROUP))
			{
				groupBegin -= 3;
			}
			else if (prev4.equals(RTF_STAR_GROUP))
			{
				groupBegin -= 4;
			}
			else if (prev5.equals(RTF_STAR_GROUP))
			{
				groupBegin -= 5;
			}
			else
			{
				// false alarm, find another
				continue;
			}
			
			// Count curly braces until we close the last group we found.
			for (int nested = 1; nested != 0; )
			{
				int leftBrace = rtf.indexOf("{", startTsIndex);
				int rightBrace = rtf.indexOf("}", startTsIndex);
				if (leftBrace != -1 && leftBrace < rightBrace)
				{
					nested += 1;
					startTsIndex = rtf.indexOf("{", startTsIndex) + 1;
				}
				else
				{
					nested -= 1;
					startTsIndex = rtf.indexOf("}", startTsIndex) + 1;
				}
			}
			
			// Remove the group including its braces.
			buffer.delete(groupBegin, startTsIndex);
			rtf = buffer.toString();
			
			// Continue searching just after the start of the removed group.
			startTsIndex -= ((startTsIndex - groupBegin) -1);
		}
		// Each direction and table control word gets a second backslash, so the RTF reader yields
		// it as literal text such as "\rtlpar" inside a run, where preprocessRtf finds it. The
		// allowed substring leaves "\cellx" alone. "\slmult0" is removed last, after the groups
		// are gone.
		return ( removeSlmultZero(replaceToken(replaceToken(replaceToken(replaceToken(replaceToken(rtf, LTR_PAR, "\\\\ltrpar", null, false), RTL_PAR, "\\\\rtlpar", null, false), RTL_DOC, "\\\\rtldoc", null, false), CELL, "\\\\cell", "\\cellx", false), ROW, "\\\\row", null, false) ) );
	}

	// Removes each "\slmult0" and puts a minus sign before the digits that
	// precede it if there is none.
	private String removeSlmultZero(String original)
	{
		StringBuffer buffer = new StringBuffer(original);
		
		String replace = "\\slmult0";
		int foundIndex = -1;
		
		int processedStart = -1;
		
		int spanSize = replace.length();
		
		int amountRemoved = 0;
		int numSkips = -1;
		
		// Continue searching for the next instance
		for ( ; ; )
		{
			foundIndex = original.indexOf(replace, foundIndex+1);
			if (foundIndex < 0)
			{
				break;
			}
			
			// search backwards until we find a number start
			int endOfDigit = foundIndex - 2;
			while (Character.isDigit(original.charAt(endOfDigit)))
			{
				endOfDigit--;
			}
			
			if (original.charAt(endOfDigit) != '-')
			{
				// insert the missing minus sign
				buffer.insert(endOfDigit+1, '-');
				amountRemoved--;
			}
			
			// amountRemoved is the net shift from original to buffer: minus one per inserted sign,
			// plus eight per removed "\slmult0". For a first match at 20 with a sign inserted, the
			// deletion starts at 21.
			int containingSpanStart = foundIndex - amountRemoved;
			
			String temp = buffer.substring(containingSpanStart-10, containingSpanStart + spanSize);
			
			buffer.delete(containingSpanStart, containingSpanStart + spanSize);
			amountRemoved += spanSize;
		}
		
		return buffer.toString();
	}
	
	
	// Replaces each occurrence of search that does not start allowedSubstring.
	// With considerSpaces, a space after the token is removed as well when it
	// is followed by a delimiter or the end of the text.
	//
	private String replaceToken(String original, String search, String replace, String allowedSubstring, boolean considerSpaces)
	{
		StringBuffer buffer = new StringBuffer(original);
		int foundIndex = -1;
		
		// Track the replacements and removed spaces to map indices of the
		// original string onto the buffer.
		int originalLength = original.length();
		int numReplaced = 0;
		int numRemoved = 0;
		int searchLength = search.length();
		int allowedSubstringLength = (allowedSubstring == null ? 0:allowedSubstring.length());
		int lengthChangePerReplace = replace.length() - searchLength;
		
		// Continue searching for the next instance
		for ( ; ; )
		{
			foundIndex = original.indexOf(search, foundIndex+1);
			if (foundIndex < 0)
			{
				break;
			}
			
			// Check if our string is in an allowed context (skip as if hadn't found our search string)
			if (allowedSubstring != null && 
					original.length() > foundIndex+allowedSubstringLength && 
					original.substring(foundIndex, foundIndex + allowedSubstringLength).equals(allowedSubstring))
			{
				continue;
			}
			
			// Maps the original index onto the buffer: each earlier replacement shifts by the
			// length change and each removed space by one. Replacing "\cell" with "\\cell" (+1), a
			// third match at 40 lands at 42.
			int adjustedIndex = (foundIndex + (numReplaced * lengthChangePerReplace)) - numRemoved;
			
			// (1) do the actual search and replace
			buffer.replace(adjustedIndex, adjustedIndex + searchLength, replace);
			
			// (2) If the token is followed by a space and then by "{", "}",
			// "\r", "\n", "\" or the end of the text, remove the space.
			if (considerSpaces && originalLength > foundIndex + searchLength && 
					original.charAt(foundIndex + searchLength) == ' ' &&
					(originalLength <= foundIndex + searchLength + 1 ||
					RTF_DELIMITERS.indexOf(original.charAt(foundIndex + searchLength + 1)) >= 0))
			{
				buffer.delete(adjustedIndex + replace.length(), adjustedIndex + replace.length() + 1);
				numRemoved += 1;
			}
			
			numReplaced += 1;
		}
		
		return buffer.toString();
	}
	
	// Applies and removes the escaped direction control words and turns the
	// escaped "\row" and "\cell" into line feeds and tabs.
	//
	private String preprocessRtf(String original)
	{
		String processed = original;

		// Needs a current paragraph, which walkElements sets before any content. The reading order
		// goes on the current paragraph and on paragraphFormat, and the next paragraph element
		// replaces paragraphFormat, so it does not carry over. Only presence is tested here;
		// replaceToken then removes every occurrence, e.g. "\rtlpar \n" becomes "\n" while
		// "\rtlpar x" leaves " x".
		if (processed.indexOf(LTR_PAR) >= 0)
		{
			paragraphFormat.setReadingOrder(ReadingOrderType.leftToRightOrder);
			paragraph.setReadingOrder(ReadingOrderType.leftToRightOrder);
			processed = replaceToken(processed, LTR_PAR, "", null, true);
		}
		if (processed.indexOf(RTL_PAR) >= 0)
		{
			paragraphFormat.setReadingOrder(ReadingOrderType.rightToLeftOrder);
			paragraph.setReadingOrder(ReadingOrderType.rightToLeftOrder);
			processed = replaceToken(processed, RTL_PAR, "", null, true);
		}
		if (processed.indexOf(RTL_DOC) >= 0)
		{
			rightToLeft = true;
			processed = replaceToken(processed, RTL_DOC, "", null, true);
		}
		if (processed.indexOf(ROW) >= 0)
		{
			processed = replaceToken(processed, ROW, "\n", null, true);
		}
		if (processed.indexOf(CELL) >= 0)
		{
			processed = replaceToken(processed, CELL, "\t", null, true);
		}
		return processed;
	}

	private AlignmentType convertTabAlignment(javax.swing.text.TabStop tabStop)
	{
		switch (tabStop.getAlignment())
		{
		case javax.swing.text.TabStop.ALIGN_LEFT:
			return AlignmentType.leftAligned;

		case javax.swing.text.TabStop.ALIGN_RIGHT:
			return AlignmentType.rightAligned;

		case javax.swing.text.TabStop.ALIGN_CENTER:
			return AlignmentType.centerAligned;

		case javax.swing.text.TabStop.ALIGN_DECIMAL:
			return AlignmentType.decimalAligned;

		case javax.swing.text.TabStop.ALIGN_BAR:
		default:
			return null;
		}
	}

	private void applyParagraphAttributes(AttributeSet attributes)
	{
		float firstIndent = StyleConstants.getFirstLineIndent(attributes);
		float leftIndent = StyleConstants.getLeftIndent(attributes);
		float rightIndent = StyleConstants.getRightIndent(attributes);

		// Taken from the document flag as it stands at this paragraph, replacing any "\ltrpar" or
		// "\rtlpar" setting held by the previous paragraphFormat.
		ReadingOrderType readingOrder = this.rightToLeft ? ReadingOrderType.rightToLeftOrder : ReadingOrderType.leftToRightOrder;
		// the RTF reader stores the tab stops under the key "tabs"
		TabStop[] tabStops = (TabStop[]) attributes.getAttribute("tabs");

		this.paragraphFormat = new ParagraphFormat(AlignmentType.fromAttributes(attributes), LineSpacingType.multiple, UNIT_SPACING, (int) firstIndent, (int) leftIndent, (int) rightIndent, readingOrder);
		// The constructor gets the indents unscaled; here they are given times twenty, e.g. a left
		// indent of 36 becomes 720.
		this.paragraphFormat.setIndents(TWIPS_PER_PIXEL * (int) firstIndent, TWIPS_PER_PIXEL * (int) leftIndent, TWIPS_PER_PIXEL * (int) rightIndent);

		this.paragraph = new Paragraph(this.context);
		if( null != tabStops)
		{
			for (int i = 0; i < tabStops.length; i++)
			{
				// Bar tab stops are skipped
				if (tabStops[i].getAlignment() != TabStop.ALIGN_BAR)
				{
					// Positions are scaled the same way and truncated, e.g. 72.5 becomes 1450.
					this.paragraph.addTabStop(convertTabAlignment(tabStops[i]), (int) (tabStops[i].getPosition() * TWIPS_PER_PIXEL));
				}
			}
		}
		this.paragraph.applyFormat(paragraphFormat);
		this.formattedText.appendParagraph(paragraph);
	}

	private void processContent(AttributeSet attributes, javax.swing.text.Element element)
		throws BadLocationException
	{
		String theTextContent = this.document.getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
		if (((Boolean) attributes.getAttribute(FLAG_ATTR)) == Boolean.TRUE)
		{
			applyFlaggedRunAttributes(theTextContent, attributes);
		}
		else
		{
			applyRunAttributes(theTextContent, attributes);
		}
	}

	private void applyRunAttributes(String text, AttributeSet attributes)
	{
		// A fresh copy per run, so this code does not change the format object passed for earlier
		// runs.
		this.charFormat = new FontColourProperties(this.charFormat);  // copy it

		charFormat.setColour(StyleConstants.getForeground(attributes));

		String fontWeight = StyleConstants.isBold(attributes) ? "bold" : "normal";
		String fontStyle = StyleConstants.isItalic(attributes) ? "italic" : "normal";
		charFormat.setStyle(applyFontWeight(fontWeight, charFormat.getStyle()));
		charFormat.setStyle(applyFontStyle(fontStyle, charFormat.getStyle()));

		// The RTF reader provides strike-through as STRIKE_ATTR.
		charFormat.setStrikeOut(Boolean.TRUE.equals(attributes.getAttribute(STRIKE_ATTR)));

		charFormat.setUnderline(StyleConstants.isUnderline(attributes));

		charFormat.setFontName(StyleConstants.getFontFamily(attributes));
		// e.g. a 12 point font becomes 240 twips.
		charFormat.setSizeTwips(StyleConstants.getFontSize(attributes) * TWIPS_PER_PIXEL);

		// Runs before the line spacing is set and may change the current paragraph's reading order
		// and the document flag.
		String processedRtf = preprocessRtf(text);
		
		// A negative line spacing is taken as an exact spacing, a positive one
		// as a multiple in twelfths.
		int lineSpacing = (int) StyleConstants.getLineSpacing(attributes);
		if (lineSpacing < 0)
		{
			// e.g. -12 gives an exact spacing of 240 twips.
			paragraph.setLineSpacing(LineSpacingType.exact, -lineSpacing * TWIPS_PER_PIXEL);
		}
		else if (lineSpacing > 0)
		{
			// e.g. 24 gives a multiple of 2.0. A value that truncates to zero leaves the
			// paragraph's spacing unchanged; with several runs the last nonzero one wins.
			paragraph.setLineSpacing(LineSpacingType.multiple, Paragraph.toLineSpacing(lineSpacing / 12.0));
		}

		this.formattedText.appendTextRuns(processedRtf, charFormat, 0, true);
	}

	private void applyFlaggedRunAttributes(String theTextContent, AttributeSet attributes)
	{
		applyRunAttributes(theTextContent, attributes);
	}

	private void walkElements(Element element)
		throws BadLocationException
	{
		AttributeSet attributes = element.getAttributes();

		if (element.getName().equals(AbstractDocument.ParagraphElementName))
		{
			applyParagraphAttributes(attributes);
		}
		else if (element.getName().equals(AbstractDocument.ContentElementName))
		{
			processContent(attributes, element);
		}

		for (int ix = 0; ix < element.getElementCount(); ix++)
		{
			walkElements(element.getElement(ix));
		}
	}

	private boolean isFlowBreak(javax.swing.text.html.HTML.Tag tag)
	{
		// A "<td>" does not break the flow here, a "<tr>" does.
		//
		if (javax.swing.text.html.HTML.Tag.TD == tag)
		{
			return false;
		}

		if (javax.swing.text.html.HTML.Tag.TR == tag)
		{
			return true;
		}

		// breaksFlow() saves the rest of the work.
		return tag.breaksFlow();
	}

	// Tags whose character formatting is applied by applyHtmlTagStyle:
	//
	//  FONT BASEFONT TT I B BIG SMALL STRIKE S U
	//  H1 H2 H3 H4 H5 H6
	private boolean isFormattingTag(javax.swing.text.html.HTML.Tag tag)
	{
		if (tag == javax.swing.text.html.HTML.Tag.FONT)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.BASEFONT)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.TT)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.I)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.B)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.BIG)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.SMALL)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.STRIKE)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.S)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.U)
			return true;

		if (tag == javax.swing.text.html.HTML.Tag.H1)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.H2)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.H3)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.H4)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.H5)
			return true;
		if (tag == javax.swing.text.html.HTML.Tag.H6)
			return true;
		return false;
	}

	private int scaleFontSize(int size, int twipsBaseline)
	{
		// Scale the base size by the HTML font size (1 to 7, 3 is the base).
		switch (size)
		{
		case 1:
			// Rounded ratios 5/8, 5/6, 1, 9/8, 3/2, 2 and 3; at a 240 twip base, sizes 1 to 7 give
			// 150, 200, 240, 270, 360, 480 and 720.
			return (5 * twipsBaseline + 4) / 8;
		case 2:
			return (5 * twipsBaseline + 3) / 6;
		case 3:
			return twipsBaseline;
		case 4:
			return (9 * twipsBaseline + 4) / 8;
		case 5:
			return (3 * twipsBaseline + 1) / 2;
		case 6:
			return twipsBaseline * 2;
		case 7:
			return twipsBaseline * 3;
		default:
			// unknown size
			return twipsBaseline;
		}
	}

	private void applyHtmlTagStyle(HTML.Tag tag, MutableAttributeSet attributes)
	{
		// numeric size from one to seven, with three as the base
		// number
		final int FONT_SIZE_BASE = 3; 
		int htmlFontSize = FONT_SIZE_BASE;
		// Read before any change so relative and heading sizes use the inherited size.
		int twipsBaseNumber = this.charFormat.getSizeTwips();
		
		if (tag == HTML.Tag.FONT || tag == HTML.Tag.BASEFONT)
		{
			String fontFamily = "";

			Object fontColorValue = attributes.getAttribute(HTML.Attribute.COLOR);
			if (fontColorValue != null)
			{
				fontFamily = HTML.Attribute.COLOR + ":" + fontColorValue;
			}

			Object faceValue = attributes.getAttribute(javax.swing.text.html.HTML.Attribute.FACE);
			if (faceValue != null)
			{
				// A ";" separates the face from the color only when a color came first.
				fontFamily += (fontFamily.length() > 0 ? ";":fontFamily);
				fontFamily += StyleConstants.FontConstants.Family + ":" + faceValue;
			}

			Object sizeValue = attributes.getAttribute(javax.swing.text.html.HTML.Attribute.SIZE);
			if (sizeValue != null)
			{
				String fontSizeValue = sizeValue.toString();
				if (fontSizeValue.charAt(0) == '+')
				{
					// e.g. "+2" adds 2 × 20 = 40 twips, turning 240 into 280; a leading '-'
					// subtracts the same amount.
					int size = Integer.valueOf(fontSizeValue.substring(1)).intValue();
					size *= TWIPS_PER_PIXEL;
					this.charFormat.setSizeTwips(twipsBaseNumber + size);
				}
				else if (fontSizeValue.charAt(0) == '-')
				{
					int size = Integer.valueOf(fontSizeValue.substring(1)).intValue();
					size *= TWIPS_PER_PIXEL;
					this.charFormat.setSizeTwips(twipsBaseNumber - size);
				}
				else
				{
					// A plain number is scaled by scaleFontSize below. A value Integer.valueOf
					// cannot parse throws NumberFormatException, which is not caught here.
					htmlFontSize = Integer.valueOf(sizeValue.toString()).intValue();
				}
			}

			// Color and face are rewritten as a style string such as "color:red;family:Arial", so
			// applyStyleAttribute applies them through applyCssStyle. Only the local
			// reference changes; the caller keeps the tag's own set.
			if (fontFamily.length() > 0)
			{
				MutableAttributeSet fontAttributes = new SimpleAttributeSet();
				fontAttributes.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, fontFamily);
				attributes = fontAttributes;
				applyStyleAttribute(tag, attributes);
			}
		}
		if (tag == javax.swing.text.html.HTML.Tag.I)
		{
			this.charFormat.setStyle(applyFontStyle("italic", this.charFormat.getStyle()));
		}
		else if (tag == javax.swing.text.html.HTML.Tag.B)
		{
			this.charFormat.setStyle(applyFontWeight("bold", this.charFormat.getStyle()));
		}
		else if (tag == javax.swing.text.html.HTML.Tag.BIG)
		{
			this.charFormat.setSizeTwips(this.charFormat.getSizeTwips() + (TWIPS_PER_PIXEL * 2));
		}
		else if (tag == javax.swing.text.html.HTML.Tag.SMALL)
		{
			final int MINIMUM_SIZE_APPROXIMATELY = 7;
			int value = this.charFormat.getSizeTwips();
			// Shrinks by 40 twips only while the size is above 140 twips (7 × 20).
			if (value > (TWIPS_PER_PIXEL * MINIMUM_SIZE_APPROXIMATELY))
			{
				this.charFormat.setSizeTwips(value - (TWIPS_PER_PIXEL * 2));
			}
		}
		else if (tag == javax.swing.text.html.HTML.Tag.STRIKE || tag == javax.swing.text.html.HTML.Tag.S)
		{
			this.charFormat.setStrikeOut(true);
		}
		else if (tag == javax.swing.text.html.HTML.Tag.U)
		{
			this.charFormat.setUnderline(true);
		}
		else if (tag == javax.swing.text.html.HTML.Tag.TT)
		{
			// Teletype text keeps the current font.
		}
		else if (tag == javax.swing.text.html.HTML.Tag.H1)
		{
			htmlFontSize = 6;
		}
		else if (tag == javax.swing.text.html.HTML.Tag.H2)
		{
			htmlFontSize = 5;
		}
		else if (tag == javax.swing.text.html.HTML.Tag.H3)
		{
			htmlFontSize = 4;
		}
		else if (tag == javax.swing.text.html.HTML.Tag.H5)
		{
			htmlFontSize = 2;
		}
		else if (tag == javax.swing.text.html.HTML.Tag.H6)
		{
			htmlFontSize = 1;
		}

		// For headings, replaces the whole style with 1, the bold flag, so italic from an enclosing
		// tag is cleared. e.g. H1 at a 240 twip base gives 480.
		if (htmlFontSize != FONT_SIZE_BASE)
		{
			this.charFormat.setSizeTwips(scaleFontSize(htmlFontSize, twipsBaseNumber));
			// bold style
			if (tag != HTML.Tag.FONT && tag != HTML.Tag.BASEFONT)
				this.charFormat.setStyle(1);
		}
	}

	// A property-value pair of a CSS declaration list and the index where it ends.
	//
	private class CssDeclaration
	{
		private String property = "";
		private String value = "";
		private int end	= 0;
	}

	private CssDeclaration parseCssDeclaration(String declaration)
	{
		int endOfItem = declaration.indexOf(';');
		String item = null;

		// Handle last entry without a trailing semicolon.
		//
		if (endOfItem == -1)
		{
			item = declaration;
			// The end is set one past the length so applyCssStyle can tell the last declaration
			// from one that ends in ';'.
			endOfItem = declaration.length() + 1;
		}
		else
		{
			item = declaration.substring(0, endOfItem);
		}

		// Quietly fail if the property-value separator ":" is not found.
		//
		int separator = item.indexOf(':');
		if (separator == -1)
		{
			return null;
		}

		CssDeclaration result = new CssDeclaration();
		result.property = new String(item.substring(0, separator).trim());
		result.value = new String(item.substring(separator + 1).trim());
		result.end = endOfItem;

		return result;
	}

	private String parseFontFamily(String family)
	{
		String value = family;

		// Take the first family of the list.
		//
		int separator = value.indexOf(',');
		if (separator != -1)
		{
			value = value.substring(0, separator);
		}

		// Remove one pair of surrounding quotes.
		if (value.charAt(0) == '\"')
		{
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	private int parseCssLength(String value, int twipsBaseline)
	{
		// CSS lengths take a number plus a unit string.
		int result = twipsBaseline;
		try
		{
			int index;
			if ((index = value.indexOf("em")) > 0)
			{
				double factor = Double.valueOf(value.substring(0, index)).doubleValue();
				result = (int) (factor * twipsBaseline);
			}
			else if ((index = value.indexOf("ex")) > 0)
			{
				// Measure the height of an "x" in the current font.
				//
				char[] xHeight = new char[] {'x'};
				LineMetrics metrics = this.charFormat.getFontObject().getAwtFont().getLineMetrics(
					xHeight, 0, 1,
					new FontRenderContext(new AffineTransform(), true, true));

				double factor = Double.valueOf(value.substring(0, index)).doubleValue();
				result = (int) (factor * metrics.getHeight());
				result = CrystalGraphicsUtil.PixelsToTwipsInt(result);
			}
			else if ((index = value.indexOf("px")) > 0)
			{
				// The pixel count is truncated before conversion, e.g. "12.7px" converts 12.
				result = CrystalGraphicsUtil.PixelsToTwipsInt(Double.valueOf(value.substring(0, index)).intValue());
			}
			else if ((index = value.indexOf("in")) > 0)
			{
				// absolute length unit: inch
				final double INCH_TO_TWIPS = 1440;

				double factor = Double.valueOf(value.substring(0, index)).doubleValue();
				result = (int) (factor * INCH_TO_TWIPS);
			}
			else if ((index = value.indexOf("cm")) > 0)
			{
				// other units: centimetre
				final double CM_TO_TWIPS = 567;

				double factor = Double.valueOf(value.substring(0, index)).doubleValue();
				result = (int) (factor * CM_TO_TWIPS);
			}
			else if ((index = value.indexOf("mm")) > 0)
			{
				// other units: millimetre
				final double CM_TO_TWIPS = 567;
				double factor = Double.valueOf(value.substring(0, index)).doubleValue();
				result = (int) (factor * CM_TO_TWIPS / 10.0);
			}
			else if ((index = value.indexOf("pt")) > 0)
			{
				// other units: point
				final int POINT_TO_TWIPS = 20;
				result = (int) (Double.valueOf(value.substring(0, index)).doubleValue() * POINT_TO_TWIPS);
			}
			else if ((index = value.indexOf("pc")) > 0)
			{
				// other units: pica, 12 points
				final int POINT_TO_TWIPS = 20;
				result = (int) (Double.valueOf(value.substring(0, index)).doubleValue() * POINT_TO_TWIPS * 12);
			}
			else if ((index = value.indexOf("%")) > 0)
			{
				// relative to the base size
				result = (int) ((Double.valueOf(value.substring(0, index)).doubleValue() * twipsBaseline) / 100.0);
			}
		}
		catch (NumberFormatException ignore)
		{
			// CSS property value cannot be interpreted as numeric.
		}
		return result;
	}

	private int applyFontStyle(String value, int currentStyle)
	{
		// font-style = normal | italic | oblique
		int result = currentStyle;
		// Any other value leaves the style unchanged.
		if (value.equalsIgnoreCase("normal"))
		{
			// Remove the italic flag from the current style.
			result &= (~2);
		}
		else if (value.equalsIgnoreCase("italic") || value.equalsIgnoreCase("oblique"))
		{
			// Add the italic flag to the current style.
			result |= 2;
		}
		return result;
	}

	private int applyFontWeight(String value, int currentStyle)
	{
		// Only the bold flag of the style is changed; numeric weights are
		// not supported.
		//
		// font-weight = normal | bold | bolder | lighter | <number>
		//
		int result = currentStyle;
		// Any other value, numeric weights included, leaves the style unchanged.
		if (value.equalsIgnoreCase("normal") || value.equalsIgnoreCase("lighter"))
		{
			// Remove the bold flag.
			result &= (~1);
		}
		else if (value.equalsIgnoreCase("bold") || value.equalsIgnoreCase("bolder"))
		{
			// Add the bold flag.
			result |= 1;
		}
		return result;
	}

	private void applyCssStyle(String declarations, MutableAttributeSet attributes)
	{
		boolean processList = true;
		String remainder = declarations;
		boolean appliedStyle = false;
		while (processList)
		{
			CssDeclaration property = parseCssDeclaration(remainder);
			if (property == null)
			{
				// This CSS style string is missing the mandatory property-value
				// list separator -- so stop.
				break;
			}

			if (property.property.equalsIgnoreCase(StyleConstants.FontConstants.Family.toString()) || property.property.equalsIgnoreCase(CSS.Attribute.FONT_FAMILY.toString()))
			{
				String fontName = parseFontFamily(property.value);
				if (fontName.length() > 0)
				{
					this.charFormat.setFontName(fontName);
					appliedStyle = true;
				}
			}
			else if (property.property.equalsIgnoreCase(StyleConstants.FontConstants.Size.toString()) || property.property.equalsIgnoreCase(CSS.Attribute.FONT_SIZE.toString()))
			{
				int newSizeTwips = parseCssLength(property.value, this.charFormat.getSizeTwips());
				this.charFormat.setSizeTwips(newSizeTwips);
				appliedStyle = true;
			}
			else if (property.property.equalsIgnoreCase(CSS.Attribute.FONT_STYLE.toString()))
			{
				this.charFormat.setStyle(applyFontStyle(property.value, this.charFormat.getStyle()));
				appliedStyle = true;
			}
			else if (property.property.equalsIgnoreCase(CSS.Attribute.FONT_WEIGHT.toString()))
			{
				this.charFormat.setStyle(applyFontWeight(property.value, this.charFormat.getStyle()));
				appliedStyle = true;
			}
			else if (property.property.equalsIgnoreCase(CSS.Attribute.COLOR.toString()))
			{
				StyleSheet css = new StyleSheet();
				Color color = css.stringToColor(property.value);
				this.charFormat.setColour(color);
				appliedStyle = true;
			}

			// Stop after the last declaration, otherwise continue with the rest.
			//
			if (property.end > remainder.length())
			{
				processList = false;
			}
			else
			{
				remainder = remainder.substring(property.end + 1);
			}
		}
		return;
	}

	private void applyStyleAttribute(javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attributes)
	{
		// A matching AttributeSet value for a style attribute is a String
		// style descriptor.
		String htmlStyle = (String) attributes.getAttribute(HTML.Attribute.STYLE);

		if (htmlStyle != null)
		{
			applyCssStyle(htmlStyle, attributes);
		}
		return;
	}

	private void applyAlignment(HTML.Tag tag, MutableAttributeSet attributes, int flags)
	{
		// Alignment is taken only for block tags with a non-null set; other align values keep the
		// current alignment.
		if (tag.isBlock() && attributes != null)
		{
			String alignment = (String) attributes.getAttribute(HTML.Attribute.ALIGN);
			if (alignment != null)
			{
				if (alignment.equalsIgnoreCase("left"))
				{
					this.paragraphFormat.setAlignment(AlignmentType.leftAligned);
				}
				else if (alignment.equalsIgnoreCase("center"))
				{
					this.paragraphFormat.setAlignment(AlignmentType.centerAligned);
				}
				else if (alignment.equalsIgnoreCase("right"))
				{
					this.paragraphFormat.setAlignment(AlignmentType.rightAligned);
				}
				else if (alignment.equalsIgnoreCase("justify"))
				{
					this.paragraphFormat.setAlignment(AlignmentType.justified);
				}
			}
		}
		return;
	}

	private void pushFormat(FontColourProperties format, String id)
	{
		formatStack.push(format);
	}

	private FontColourProperties popFormat(String id)
	{
		return (FontColourProperties) formatStack.pop();
	}

	private void pushParagraphFormat(ParagraphFormat format, String id)
	{
		paragraphFormatStack.push(format);
	}

	private ParagraphFormat popParagraphFormat(String id)
	{
		return (ParagraphFormat) paragraphFormatStack.pop();
	}

	private static class HtmlCallback
		extends HTMLEditorKit.ParserCallback
	{
		private final RtfHtmlConverter converter;

		boolean inBody;

		public HtmlCallback(RtfHtmlConverter pConverter)
		{
			this.converter = pConverter;
			this.inBody = false;
		}

		private void startParagraph(HTML.Tag tag, MutableAttributeSet attributes, int position)
		{
			converter.paragraph = new Paragraph(converter.context);
			// CENTER is handled as a DIV with align=center, since applyAlignment only acts on
			// block tags holding an ALIGN attribute.
			if (tag == javax.swing.text.html.HTML.Tag.CENTER)
			{
				MutableAttributeSet centerAttribute = new SimpleAttributeSet();
				centerAttribute.addAttribute(HTML.Attribute.ALIGN, "center");
				converter.applyAlignment(HTML.Tag.DIV, centerAttribute, position);
			}
			else
			{
				converter.applyAlignment(tag, attributes, position);
			}
			// paragraphFormat here is the copy made in startTag, so the alignment is undone when
			// the tag ends.
			converter.paragraph.applyFormat(converter.paragraphFormat);
			converter.formattedText.appendParagraph(converter.paragraph);
		}

		private void endParagraph(HTML.Tag tag, int position)
		{
			// An empty paragraph gets a line break.
			if (converter.paragraph != null && converter.paragraph.isEmpty())
			{
				handleText(new char[] {'\r', '\n'}, position);
			}

			// Except for the following cases, just keep adding text as if it
			// were on the same line.
			if (tag == HTML.Tag.P || tag == HTML.Tag.H1 || tag == HTML.Tag.H2
			|| tag == HTML.Tag.H3 || tag == HTML.Tag.H4 || tag == HTML.Tag.H5
			|| tag == HTML.Tag.H6 || tag == HTML.Tag.H6)
			{
				converter.paragraph = null;
			}
		}

		public void startTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
		{
			if (inBody)
			{
				// Save the current formats; handleEndTag restores them.
				converter.pushFormat(converter.charFormat, "current: " + tag.toString());
				// Copies are made after pushing, so the tag changes only the copies and
				// handleEndTag restores the saved objects unchanged.
				converter.charFormat = new FontColourProperties(converter.charFormat);

				converter.pushParagraphFormat(converter.paragraphFormat, "current: " + tag.toString());
				converter.paragraphFormat = new ParagraphFormat(
					converter.paragraphFormat.getAlignment(),
					converter.paragraphFormat.getLineSpacingType(),
					converter.paragraphFormat.getLineSpacing(),
					converter.paragraphFormat.getFirstLineIndent(),
					converter.paragraphFormat.getLeftIndent(),
					converter.paragraphFormat.getRightIndent(),
					converter.paragraphFormat.getReadingOrder());

				// A tag that breaks the flow starts a new paragraph unless the
				// paragraph in use is empty.
				if (converter.isFlowBreak(tag))
				{
					if (converter.paragraph == null || !converter.paragraph.isEmpty())
					{
						startParagraph(tag, attributes, position);
					}
				}

				if (converter.isFormattingTag(tag))
				{
					// Apply font attribute information such as size and style,
					// as specified in the element attribute set.
					converter.applyHtmlTagStyle(tag, attributes);
				}

				// Apply the CSS style attribute of the tag.
				converter.applyStyleAttribute(tag, attributes);
			}
			else if (tag == javax.swing.text.html.HTML.Tag.BODY)
			{
				// Only tags inside the BODY tag are processed.
				//
				com.dranetor.reports.common.CommonUtil.Assert.isTrue(converter.paragraph == null);
				inBody = true;
			}
		}

		@Override
		public void handleText(char[] content, int position)
		{
			// Text outside the BODY tag is ignored.
			//
			if (!inBody)
			{
				return;
			}

			String text = new String(content);

			// Text without a current paragraph starts a new one.
			//
			boolean flowBreak = converter.paragraph == null;
			if (flowBreak)
			{
				// Null attributes make applyAlignment do nothing, so the new paragraph keeps the
				// current alignment.
				startParagraph(HTML.Tag.P, null, position);
			}
			converter.formattedText.appendTextRuns(text, converter.charFormat, 0, true);
		}

		@Override
		public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
		{
			if (tag == javax.swing.text.html.HTML.Tag.BR)
			{
				if (converter.paragraph == null)
					startParagraph(HTML.Tag.P, attributes, position);

				// An empty paragraph gets "\r\n" before it is closed, so consecutive BR tags each
				// leave a line.
				if (converter.paragraph.isEmpty())
					handleText(new char[] { '\r', '\n' }, position);

				// Following text starts a new paragraph.
				//
				converter.paragraph = null;
			}
			else if (attributes.getAttribute(HTML.Attribute.ENDTAG) != null)
			{
				// Handle end tags reported as simple tags.
				handleEndTag(tag, position);
			}
			else
			{
				// Other simple tags take the start tag path and, having no end tag, drop the saved
				// formats at once. An unknown tag comes back as a simple end tag, which restores
				// them; BASEFONT keeps its format for the text that follows.
				handleStartTag(tag, attributes, position);
				if (inBody && !(tag instanceof HTML.UnknownTag))
				{
					FontColourProperties savedFormat = converter.popFormat(tag.toString());
					ParagraphFormat savedParagraphFormat = converter.popParagraphFormat(tag.toString());
					if (tag != HTML.Tag.BASEFONT)
					{
						converter.charFormat = savedFormat;
						converter.paragraphFormat = savedParagraphFormat;
					}
				}
			}
		}

		@Override
		public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int position)
		{
			startTag(tag, attributes, position);
		}

		@Override
		public void handleEndTag(HTML.Tag tag, int position)
		{
			if (inBody)
			{
				if (tag == HTML.Tag.BODY)
				{
					// All tags after this are ignored.
					//
					inBody = false;
				}
				else
				{
					if (converter.isFlowBreak(tag))
					{
						endParagraph(tag, position);
					}
					else if (tag == HTML.Tag.TD && converter.paragraph != null && !converter.paragraph.isEmpty())
					{
						// The tab separates cells and is only added after a non-empty paragraph,
						// so an empty first cell adds none.
						handleText(new char[] {'\t'}, position);
					}

					// Restored after endParagraph, so a line break added there still uses the
					// tag's formats. An end tag with nothing saved makes Stack.pop throw
					// EmptyStackException.
					converter.charFormat = converter.popFormat(tag.toString());
					converter.paragraphFormat = converter.popParagraphFormat(tag.toString());
				}
			}
		}
	}
}
