package com.dranetor.reports.queryengine;

/**
 * A link between a field of one table and a field of another: the join between the two tables.
 * The link operator compares the fields; the enforcement says whether the join is made even when
 * no field of a table is used.
 */
public class DataLink implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private RecordField sourceField;
    private RecordField targetField;
    private JoinType joinType = JoinType.INNER;
    private LinkType linkOperator = LinkType.EQUAL;
    private Integer enforcement = Integer.valueOf(0);

    public DataLink(RecordField sourceField, RecordField targetField)
    {
        this.sourceField = sourceField;
        this.targetField = targetField;
    }

    public RecordField getSourceField()
    {
        return this.sourceField;
    }

    public void setSourceField(RecordField field)
    {
        this.sourceField = field;
    }

    public RecordField getTargetField()
    {
        return this.targetField;
    }

    public void setTargetField(RecordField field)
    {
        this.targetField = field;
    }

    public QueryTable getFromTable()
    {
        return this.sourceField == null ? null : this.sourceField.getTable();
    }

    public QueryTable getToTable()
    {
        return this.targetField == null ? null : this.targetField.getTable();
    }

    public JoinType getJoinType()
    {
        return this.joinType;
    }

    public void setJoinType(JoinType joinType)
    {
        this.joinType = joinType;
    }

    /** The join type as a join operator (an unknown type joins as an inner join). */
    public JoinOperator getJoinOperator()
    {
        if (this.joinType == JoinType.LEFT_OUTER)
            return JoinOperator.LEFT_OUTER;
        if (this.joinType == JoinType.RIGHT_OUTER)
            return JoinOperator.RIGHT_OUTER;
        if (this.joinType == JoinType.FULL_OUTER)
            return JoinOperator.FULL_OUTER;
        return JoinOperator.INNER;
    }

    /** The comparison of the two fields. */
    public LinkType getLinkOperator()
    {
        return this.linkOperator;
    }

    public LinkType getLinkType()
    {
        return this.linkOperator;
    }

    public void setLinkOperator(LinkType operator)
    {
        this.linkOperator = operator;
    }

    /** The comparison as a field link operator (no comparison compares for equality). */
    public LinkOperator getFieldLinkOperator()
    {
        if (this.linkOperator == LinkType.NOT_EQUAL)
            return LinkOperator.NOT_EQUAL;
        if (this.linkOperator == LinkType.LESS)
            return LinkOperator.LESS;
        if (this.linkOperator == LinkType.LESS_OR_EQUAL)
            return LinkOperator.LESS_OR_EQUAL;
        if (this.linkOperator == LinkType.GREATER)
            return LinkOperator.GREATER;
        if (this.linkOperator == LinkType.GREATER_OR_EQUAL)
            return LinkOperator.GREATER_OR_EQUAL;
        return LinkOperator.EQUAL;
    }

    /** 0: not enforced, 1: enforced from the source table, 2: from the target table, 3: both. */
    public Integer getEnforcement()
    {
        return this.enforcement;
    }

    public Integer getJoinEnforcedType()
    {
        return this.enforcement;
    }

    public void setEnforcement(Integer enforcement)
    {
        this.enforcement = enforcement;
    }

    /** The enforcement (0 to 3) as a join enforcement. */
    public JoinEnforcement getJoinEnforcement()
    {
        switch (this.enforcement == null ? 0 : this.enforcement.intValue())
        {
            case 1:
                return JoinEnforcement.FROM;
            case 2:
                return JoinEnforcement.TO;
            case 3:
                return JoinEnforcement.BOTH;
            default:
                return JoinEnforcement.NOT_ENFORCED;
        }
    }

    public boolean usesTable(QueryTable table)
    {
        return table != null && (table == this.getFromTable() || table == this.getToTable());
    }

    /** Sets the join type from a join operator (one with no join type of its own joins as an inner join). */
    public void setJoinOperator(JoinOperator operator)
    {
        this.joinType = operator == JoinOperator.LEFT_OUTER ? JoinType.LEFT_OUTER
            : operator == JoinOperator.RIGHT_OUTER ? JoinType.RIGHT_OUTER
            : operator == JoinOperator.FULL_OUTER ? JoinType.FULL_OUTER : JoinType.INNER;
    }

    /** Sets the enforcement (0 to 3) from a join enforcement. */
    public void setJoinEnforcement(JoinEnforcement enforcement)
    {
        this.enforcement = Integer.valueOf(enforcement == JoinEnforcement.FROM ? 1
            : enforcement == JoinEnforcement.TO ? 2 : enforcement == JoinEnforcement.BOTH ? 3 : 0);
    }

    /** Sets the comparison from a field link operator (one that is no comparison compares for equality). */
    public void setFieldLinkOperator(LinkOperator operator)
    {
        this.linkOperator = operator == LinkOperator.NOT_EQUAL ? LinkType.NOT_EQUAL
            : operator == LinkOperator.LESS ? LinkType.LESS
            : operator == LinkOperator.LESS_OR_EQUAL ? LinkType.LESS_OR_EQUAL
            : operator == LinkOperator.GREATER ? LinkType.GREATER
            : operator == LinkOperator.GREATER_OR_EQUAL ? LinkType.GREATER_OR_EQUAL : LinkType.EQUAL;
    }

    public String toString()
    {
        return (this.sourceField == null ? "?" : this.sourceField.getFullName()) + " " + this.linkOperator + " "
            + (this.targetField == null ? "?" : this.targetField.getFullName());
    }
}
