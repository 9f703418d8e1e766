package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.BinaryOperatorNode;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.ExpressionNodeList;
import com.dranetor.reports.formulas.ExpressionNodeType;
import com.dranetor.reports.formulas.FieldValueNode;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.MultiOperatorNode;
import com.dranetor.reports.formulas.UnaryOperatorNode;

/**
 * Base class for commands that change the links between
 * a report and a subreport.  contains common data and functionality.
 */
public abstract class SubreportLinkCommand extends ReportCommand
{
	/** subreport document */
	protected ReportDocument owner = null;
	/** lhs field reference */
	protected FieldReference sourceField = null;
	/** rhs field reference */
	protected FieldReference subreportField = null;
	/** link parameter name */
	protected String parameterName = null;
	/** field bindings that track the linked fields in the source and subreport */
	private FieldBinding parentValueNode = null, parentFieldNode = null;
	private FieldBinding subreportValueNode = null, subreportFieldNode = null;
	/**
	 * -1 means the bound field was not a summary; see findParameterIndex.
	 */
	private int parentParamIndex = -1, parentFieldIndex = -1;
	private int subreportParamIndex = -1, subreportFieldIndex = -1;
	/**
	 * Optional formula change, applied before the link update and undone after it. It is released
	 * together with the nodes.
	 */
	protected ChangeFormulaTextCommand nestedCommand = null;

	protected SubreportLinkCommand(
		ReportDocument document,
		String name,
		String parameter,
		FieldDefinition2 lhs,
		FieldDefinition2 rhs,
		ReportDocument sub)
	{
		super(document, name);
		// Only the field IDs are kept, and they are looked up again in each report when the
		// command is applied.
		if (lhs != null) { sourceField = lhs.getID(); }
		if (rhs != null) { subreportField = rhs.getID(); }
		owner = sub;
		parameterName = parameter;
	}

    /**
     * Find the index, in the given report definition, of the section
     * the given summary field is based on; -1 if the field is not a summary.
     */
	private int findParameterIndex(ReportDefinition doc, FieldDefinition2 field)
	{
        CommonUtil.Assert.check(field != null);
        if (!field.isSummary2())
        {
            return -1;
        }
		// isSummary2 is taken to mean the field is a SummaryField2. Its source must have at least
		// one secondary object, and the first one is the section whose index is returned.
		SectionLayout section = ((SummaryField2)field).getSource();
        CommonUtil.Assert.check(section != null && section.getSecondaryCount() > 0);
		ReportSection parameterSection = section.getSecondaryObject(0);
        CommonUtil.Assert.check(doc != null);
        return doc.indexOfSection(parameterSection);
	}

    /**
     * Create the field nodes that track the source/subreport location
     * with links in the source/subreport report.
     */
	protected void initNodes() throws CrystalException
	{
		// find the source/parameter/subreport field for this link
		ReadContext source = getParentFields();
        CommonUtil.Assert.check(source != null);
		ReadContext subreport = getSubreportFields();
		CommonUtil.Assert.check(subreport != null);
		ParameterFieldDefinition parameter = getParameterField();
		// With no parameter of this name in the subreport, there is no existing link to record.
		if (parameter != null)
		{
			FieldDefinition2 sourceF = null, subreportF = null;
			SubreportObject subObj = getSubreportObject();
            CommonUtil.Assert.check(subObj != null);
			FormulaList formulas = subObj.getFormulas();
            CommonUtil.Assert.check(formulas != null);
            SubreportLinkState link = formulas.lookupLinkState(parameter.getId());
            // The link's current fields are bound here so that unapply can restore them.
            if (link != null)
            {
				sourceF = link.getPrimaryField();
				parentParamIndex = findParameterIndex(getReportDefinition(), sourceF);
				parentValueNode = FieldBinding.create(getDocument(), source);
				parentValueNode.resolve(sourceF);
				subreportF = link.getSecondaryField();
				// A link may lack a secondary field. Then subreportValueNode stays null and
				// unapply passes null for that side.
				if (subreportF != null)
				{
					subreportParamIndex = findParameterIndex(getSubreportDocument(), subreportF);
					subreportValueNode = FieldBinding.create(getDocument(), subreport);
					subreportValueNode.resolve(subreportF);
				}
			}
		}
		// The fields this command links to are bound so that redo can resolve them without looking
		// up the IDs again.
		FieldDefinition2 sourceF = source.findField(sourceField);
		if (sourceF != null)
		{
			parentFieldIndex = findParameterIndex(getReportDefinition(), sourceF);
			parentFieldNode = FieldBinding.create(getDocument(), source);
			parentFieldNode.resolve(sourceF);
		}
		FieldDefinition2 linkedF = subreport.findField(subreportField);
		if (linkedF != null)
		{
			subreportFieldIndex = findParameterIndex(getSubreportDocument(), linkedF);
			subreportFieldNode = FieldBinding.create(getDocument(), subreport);
			subreportFieldNode.resolve(linkedF);
		}
	}

	// Resolves a bound node in the main report; a negative index resolves with null, any other
	// gives the bound summary over the section at that index (see findParameterIndex)
	private FieldDefinition2 resolveParentValue(FieldBinding node, int index)
		throws CrystalException
	{
		FieldDefinition2 parentField = null;
		// An absent or unbound node yields null, and that null is passed on to
		// updateSubreportLink.
		if (node != null && node.isBound())
		{
			parentField = node.resolve(index < 0 ? null
				: getParentFields().resolveSummary(((SummaryField2) node.resolve(null)).withSource(
					getReportDefinition().getSection(index).getOwner().getSectionLayout())));
		}
		return parentField;
	}

	// Resolves a bound node in the subreport; a negative index resolves with null, any other
	// gives the bound summary over the subreport's section at that index
	private FieldDefinition2 resolveSubreportValue(FieldBinding node, int index)
		throws CrystalException
	{
		FieldDefinition2 subreportField = null;
		if (node != null && node.isBound())
		{
			ReportDefinition document = owner.getReportDefinition();
            CommonUtil.Assert.check(document != null);
			subreportField = node.resolve(index < 0 ? null
				: document.getReadContext().resolveSummary(((SummaryField2) node.resolve(null)).withSource(
					document.getSection(index).getOwner().getSectionLayout())));
		}
		return subreportField;
	}

    /**
     * Release the node objects used to track the source/subreport location.
     */
	protected void release()
	{
		// Each reference is set to null after release, so a second call releases nothing.
		if (parentValueNode != null)
		{
			parentValueNode.release();
			parentValueNode = null;
		}
		if (parentFieldNode != null)
		{
			parentFieldNode.release();
			parentFieldNode = null;
		}
		if (subreportValueNode != null)
		{
			subreportValueNode.release();
			subreportValueNode = null;
		}
		if (subreportFieldNode != null)
		{
			subreportFieldNode.release();
			subreportFieldNode = null;
		}
		if (nestedCommand != null)
		{
			nestedCommand.release();
			nestedCommand = null;
		}
	}

	public boolean requiresTransaction()
	{
		return true;
	}

	// The command steps are the link steps: prepare binds the nodes, execute applies the link by
	// the fields' IDs, undo restores the old link, redo reapplies it from the nodes.

	protected void prepare() throws CrystalException
	{
		initNodes();
	}

	protected void execute() throws CrystalException
	{
		apply();
	}

	protected void undo() throws CrystalException
	{
		unapply();
	}

    /**
     * Validate this subreport link.
     */
    public void validate() throws com.dranetor.reports.common.InvalidArgumentException
    {
        // The subreport object is checked first. Field types are compared only when both IDs
        // resolve, and the nested command is validated last.
        if (getSubreportObject() == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportObjectDoesNotExist");
		}
	
		FieldDefinition2 primaryField = null;
		FieldDefinition2 secondaryField = null;
		if ( sourceField != null )
			primaryField = sourceField.resolveField(getParentFields() );
		if ( subreportField != null )
			secondaryField = subreportField.resolveField(getSubreportFields() );

		LinkValidator.validateFieldType(primaryField, secondaryField);
		if ( nestedCommand != null )
		{
			nestedCommand.validate();
		}
    }
    
    /**
     * Update the link to point to the specified location.
     */
	protected void apply() throws CrystalException
	{
        // The nested formula change runs before the link update. unapply reverses it after
        // restoring the link, so the two steps are undone in reverse order.
        if (nestedCommand != null)
        {
            nestedCommand.apply();
        }
		ReadContext source = getParentFields();
		CommonUtil.Assert.check(source != null);
		ReadContext subreport = getSubreportFields();
		CommonUtil.Assert.check(subreport != null);
		ReportDefinition document = getReportDefinition();
		CommonUtil.Assert.check(document != null);
		// The fields are looked up by ID at this point. A missing field comes back as null and is
		// passed on unchanged.
		FieldDefinition2 sourceF = source.findField(sourceField);
		FieldDefinition2 subreportF = subreport.findField(subreportField);
		document.updateSubreportLink(getParameterField(), sourceF, subreportF,
			getSubreportObject());
	}

    /**
     * Restore the link to the fields it had before the command.
     */
    protected void unapply() throws CrystalException
	{
		ReportDefinition document = getReportDefinition();
		CommonUtil.Assert.check(document != null);
		// The link is restored from the value nodes bound in initNodes, which hold the fields the
		// link had before this command.
		document.updateSubreportLink(
			getParameterField(),
			resolveParentValue(parentValueNode, parentParamIndex),
			resolveSubreportValue(subreportValueNode,
				subreportParamIndex),
			getSubreportObject());
		if (nestedCommand != null)
		{
			nestedCommand.undo();
		}
	}

	protected void redo() throws CrystalException
	{
        if (nestedCommand != null)
        {
            nestedCommand.redo();
        }
        ReportDefinition doc = this.getReportDefinition();
		CommonUtil.Assert.check(doc != null);
		// Redo uses the field nodes bound in initNodes, not a fresh ID lookup as apply does.
		doc.updateSubreportLink(this.getParameterField(), resolveParentValue(this.parentFieldNode, this.parentFieldIndex),
		resolveSubreportValue(this.subreportFieldNode, this.subreportFieldIndex),
		this.getSubreportObject());
	}

	// Removes the 'field = parameter' condition for the given field from the formula text
	protected String buildFormulaText(ReportFormula formula, FieldDefinition2 target)
	{
		FormulaInfo info = formula.getFormulaInfo();
		String text = info.getText();
		FormulaService formulaService = info.getFormulaService();
		try
		{
			// On a parse failure the assertion is checked as false; if it returns, the unmodified
			// original text is returned.
			ExpressionNode n = formulaService.parse(formula);
			n = this.removeLinkNode(n, target);
			// Removing the only condition leaves no expression, which gives empty formula text.
			if (n != null)
				text = formulaService.toFormulaText(n, info.getSyntax());
			else
				text = "";
		}
		catch (FormulaException e)
		{
			CommonUtil.Assert.check(false);
		}
		return text;
	}

	// Adds a 'field = parameter' condition for the given field to the formula text
	protected String buildFormulaTextWithField(ReportFormula formula, FieldDefinition2 target)
	{
		FormulaInfo info = formula.getFormulaInfo();
		String text = info.getText();
		FormulaService formulaService = info.getFormulaService();
		try
		{
				ExpressionNode n = formulaService.parse(formula);
				n = this.addLinkNode(n, target);
				// addLinkNode never returns null, even for a null tree.
				CommonUtil.Assert.check(n != null);
				text = formulaService.toFormulaText(n, info.getSyntax());
		}
		catch (FormulaException e)
		{
			CommonUtil.Assert.check(false);
		}
		return text;
	}

	// Replaces the 'field = parameter' condition for 'target' by one for 'src'
	protected String buildFormulaTextWithNode(ReportFormula formula, FieldDefinition2 target, FieldDefinition2 src)
	{
		FormulaInfo info = formula.getFormulaInfo();
		String text = info.getText();
		FormulaService formulaService = info.getFormulaService();
		try
		{
			ExpressionNode n = formulaService.parse(formula);
			// The condition is removed and then added again. It therefore ends up last in an 'and'
			// list, or becomes the whole formula if nothing else remained.
			n = this.removeLinkNode(n, target);
			n = this.addLinkNode(n, src);
			CommonUtil.Assert.check(n != null);
			text = formulaService.toFormulaText(n, info.getSyntax());
		}
		catch (FormulaException e)
		{
			CommonUtil.Assert.check(false);
		}
		return text;
	}

	// Whether the node is an equality between the given field and the parameter, in either order
	private boolean matchesFieldEqualityCheck(ExpressionNode n, FieldDefinition2 src,
									   String parameterForm)
	{
		if (n.getNodeType() == ExpressionNodeType.Equal)
		{
			BinaryOperatorNode eqNode = (BinaryOperatorNode)n;
			ExpressionNode left = eqNode.getLeftOperand();
			ExpressionNode right = eqNode.getRightOperand();
			FieldValueNode leftField = this.asFieldValueNode(left);
			FieldValueNode rightField = this.asFieldValueNode(right);
			// The field side is matched by object identity, and the parameter side by its formula
			// form, which is the name wrapped in braces.
			if (leftField != null && rightField != null &&
				((leftField.getField() == src && parameterForm.equals(rightField.getField().getFormulaForm()))
				|| (rightField.getField() == src &&
					parameterForm.equals(leftField.getField().getFormulaForm()))))
			{
				return true;
			}
		}
		return false;
	}

	// Returns the field value node, looking through unary operators
	private FieldValueNode asFieldValueNode(ExpressionNode n)
	{
		if (n == null)
			return null;
		if (n.getNodeType() == ExpressionNodeType.FieldValue)
		{
			return (FieldValueNode)n;
		}
		else if (n instanceof UnaryOperatorNode)
		{
			UnaryOperatorNode unaryNode = (UnaryOperatorNode)n;
			return this.asFieldValueNode(unaryNode.getOperand());
		}
		else
		{
			return null;
		}
	}

	// Returns null if the node is the 'field = parameter' condition itself, the 'and' node
	// without its last such condition, or else the node unchanged
	private ExpressionNode removeLinkNode(ExpressionNode n, FieldDefinition2 src)
	{
		if (n != null)
		{
			String parameterForm = ParameterFieldDefinition.wrapInBraces(this.parameterName);
			if (this.matchesFieldEqualityCheck(n, src, parameterForm))
			{
				return null;
			}
			else if (n.getNodeType() == ExpressionNodeType.And)
			{
				MultiOperatorNode andNode = (MultiOperatorNode)n;
				int nCount = andNode.size();
				// The scan runs from the end and removes only the last matching condition; earlier
				// duplicates stay. Nested 'and' nodes are not searched, and an 'and' left with one
				// operand is returned as it is.
				for (int count = nCount - 1; count >= 0; --count)
				{
					ExpressionNode eachNode = andNode.get(count);
					if (this.matchesFieldEqualityCheck(eachNode, src, parameterForm))
					{
						andNode.remove(count);
						return andNode;
					}
				}
			}
		}
		return n;
	}

	// Adds a 'field = parameter' condition to the node with 'and'
	private ExpressionNode addLinkNode(ExpressionNode n, FieldDefinition2 src)
	{
		// generate source field = "Parameter" node
		BinaryOperatorNode equalityNode = this.createLinkNode(src, ParameterFieldDefinition.wrapInBraces(this.parameterName));
		if (n == null)
		{
			return equalityNode;
		}

		// insert equality node
		if (n.getNodeType() == ExpressionNodeType.And)
		{
			MultiOperatorNode andNode = (MultiOperatorNode)n;
			// The condition is appended to the existing 'and' node itself, so the parsed tree is
			// changed in place.
			andNode.add(equalityNode);
			return andNode;
		}
		ExpressionNodeList nodeList = new ExpressionNodeList();
		nodeList.add(n);
		nodeList.add(equalityNode);
		// Any other root becomes the first of two operands in a new 'and' node.
		return new MultiOperatorNode(ExpressionNodeType.And, nodeList);
	}

	// Creates a node acording to Field1 = "Parameter" pattern
	private BinaryOperatorNode createLinkNode(FieldDefinition2 src, String parameterForm)
	{
		FieldValueNode leftSide = new FieldValueNode(src);
		// The parameter side is a name node built from the braced text, not a field value node.
		com.dranetor.reports.formulas.FieldNameNode rightSide = new com.dranetor.reports.formulas.FieldNameNode(parameterForm);
		return new BinaryOperatorNode(ExpressionNodeType.Equal, leftSide, rightSide);
	}

	protected ParameterFieldDefinition getParameterField()
	{
		ReadContext subreport = getSubreportFields();
		CommonUtil.Assert.check(subreport != null);
		// Null when the subreport has no parameter of this name.
		return subreport.findParameterField(parameterName);
	}

	protected ReadContext getParentFields()
	{
		ReportDefinition document = getReportDefinition();
		CommonUtil.Assert.check(document != null);
		return document.getReadContext();
	}

	private ReportDefinition getSubreportDocument()
	{
		return owner.getReportDefinition();
	}

	protected ReadContext getSubreportFields()
	{
		ReportDefinition doc = getSubreportDocument();
		CommonUtil.Assert.check(doc != null);
		return doc.getReadContext();
	}

	protected SubreportObject getSubreportObject()
	{
		ReportDefinition doc = getReportDefinition();
		CommonUtil.Assert.check(doc != null);
		// The subreport object is looked up in the main report, keyed by the subreport document.
		return doc.getSubreportObject(owner);
	}


	/** The link checks, as the subclasses reach them. */
	protected static final LinkValidator validator = new LinkValidator();

	/**
	 * helper methods for link validation.
	 */
	protected static class LinkValidator
	{
	/**
	 * validate that a link exists.  the document, the report objects,
	 * the parameter field and the link must exist.
	 */
	public static void validateLink(ReportDefinition document,
		ReportObjectList owner, String name)
		throws com.dranetor.reports.common.InvalidArgumentException
	{
		// ensure that we have the owner document
		if (document == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
		}

		// ensure that we have the required report objects
		if (owner == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkError");
		}

		// ensure that the parameter field exists
		ParameterFieldDefinition parameterField = document.getReadContext().findParameterField(name);
		if (parameterField == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "ParameterDoesNotExist");
		}

		// ensure that the link exists
		if (owner.getAt(parameterField.getId()) == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist");
		}
	}

	/**
	 * validate that a link doesn't already exist.
	 */
	public static void validateLinkAbsent(ReportDefinition document,
		ReportObjectList owner, String name)
		throws com.dranetor.reports.common.InvalidArgumentException
	{
		// ensure that we have the owner document
		if (document == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportDoesNotExist");
		}

		// ensure that we have the required report objects
		if (owner == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkError");
		}

		// ensure that the parameter field exists
		ParameterFieldDefinition fieldDef = document.getReadContext().findParameterField(name);
		// A missing parameter passes this check, since without the parameter there can be no link.
		if (fieldDef != null)
		{
			// ensure that the link doesn't exist
			if (owner.getAt(fieldDef.getId()) != null)
			{
				throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "SubreportLinkAlreadyExists");
			}
		}
	}

	/**
	 * validate that a field exists in a report.
	 */
	public static void validateField(ReportDocument document, FieldReference id)
		throws com.dranetor.reports.common.InvalidArgumentException
	{
		// get the report definition and read context
		ReportDefinition queryDef = document.getReportDefinition();
		ReadContext fields = queryDef.getReadContext();

		// ensure that the field exists
		FieldDefinition2 field = fields.findField(id);
		if (field == null)
		{
			throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(),
				"FieldDoesNotExist", id);
		}
	}

	/**
	 * Validate that the field types can be connected.
	 */
	public static void validateFieldType(FieldDefinition2 source, FieldDefinition2 subreport)
		throws com.dranetor.reports.common.InvalidArgumentException
	{
		// If either field is null the check is skipped. Otherwise only the base value types must
		// match.
		if ((source != null) && (subreport != null))
		{
            // BaseFormulaValueTypes of source/subreport fields must be the same
            if (source.getFormulaValueType().getBaseFormulaValueType() !=
                subreport.getFormulaValueType().getBaseFormulaValueType())
            {
				throw new com.dranetor.reports.common.InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldType");
			}
		}
	}

	} // end static class LinkValidator

} // end class SubreportLinkCommand
