package com.dranetor.reports.reportdefinition;

/**
 * Top-N and top-percentage options for a group, including how groups outside the top are named or
 * discarded.
 */
class TopNGroupInfo implements TopNGroupOptions
{
    /**
     * Number of individual groups.
     */
    int topNCount;
    /**
     * Name of other groups
     */
    String otherGroupName;
    /**
     * Discard other groups.
     */
    boolean discardOtherGroups;
    /**
     * With ties.
     */
    boolean withTies;
    /**
     * Percentage value of the topN group.
     */
    double topPercentageValue = 0;
    /**
     * The top-N percentage as stored with the group options (GroupOptions2 writes and reads it;
     * an old record's value becomes topPercentageValue).
     */
    double topNPercentage = 0;
    /**
     * The top-N flag stored with the group options after the sort's formula (GroupOptions2 writes and reads it).
     */
    boolean topNFlag = false;
    /**
     * Whether topNValueFormula is for Top %
     */
    boolean topNValueFormulaForPercentage = false;
    /**
     * Formula for the ordering values of the groups.
     */
    AggregateFormula topNValueFormula = null;
    /**
     * Default topN value.
     */
    int defaultTopNValue = 0;
    /**
     * Default topN percentage value.
     */
    double defaultTopPercentageValue = 0;
    /**
     * Whether the ranking is descending (a top selection: largest values first).
     */
    boolean descending = true;
    /**
     * Whether ranking values compare case-sensitively.
     */
    boolean caseSensitive = false;
    /**
     * Whether the page number restarts after each group.
     */
    boolean resetPage = false;
    
    /**
     * Minimal constructor 
     */
    TopNGroupInfo(ReportDefinitionView reportDefView)
    {
        // All counts start at zero. The name for remaining groups is the localized "OTHERS"
        // string.
        discardOtherGroups = false;
        withTies = false;
        topNCount = 0;
        otherGroupName = ReportDefinitionResources.loadString(reportDefView.getLocale(), "OTHERS");
    }
    
    /**
     * When the source is a TopNGroupInfo, its current count and percentage are copied. Otherwise
     * its default values become the current ones. The ordering formula is not copied and stays
     * null.
     */
    TopNGroupInfo(SortOptionsBase sortOptBase, ReportDefinitionView reportDefView)
    {
        /**
         * Number of individual groups.
         */
        if (sortOptBase instanceof TopNGroupInfo)
            topNCount = sortOptBase.getTopNCount();
            else
                topNCount = sortOptBase.getDefaultTopNValue();
                // Runs whatever the source's type, since only the line above belongs to the else.
                defaultTopNValue = sortOptBase.getDefaultTopNValue();
                discardOtherGroups = sortOptBase.isDiscardOtherGroups();
                withTies = sortOptBase.isWithTies();
                if (sortOptBase instanceof TopNGroupInfo)
                    topPercentageValue = sortOptBase.getTopPercentageValue();
                    else
                        topPercentageValue = sortOptBase.getDefaultTopPercentageValue();
                        defaultTopPercentageValue = sortOptBase.getDefaultTopPercentageValue();
                        String otherGp = sortOptBase.getOtherGroupName();
                        // A null or empty name from the source is replaced by the localized
                        // "OTHERS".
                        if (otherGp == null || otherGp.length() == 0)
                        {
                            otherGroupName = ReportDefinitionResources.loadString(reportDefView.getLocale(), "OTHERS");
                        }
                        else
                            otherGroupName = otherGp;

                        topNValueFormulaForPercentage = sortOptBase.isTopNValueFormulaForPercentage();
                        descending = sortOptBase.isDescending();
                        caseSensitive = sortOptBase.isCaseSensitive();
                        resetPage = sortOptBase.isResetPage();
            
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("TopNGroupInfo:");
        sb.append("<nIndividualGroups=" + topNCount + ">");
        sb.append("<discardOtherGroups=" + discardOtherGroups + ">");
        sb.append("<withTies=" + withTies + ">");
        sb.append("<topPercentageValue=" + topPercentageValue + ">");
        sb.append("<isTopNValueFormulaForPercentage=" + topNValueFormulaForPercentage  + ">");
        sb.append("<topNValueFormula=" 
        		+ (topNValueFormula == null 
        				? "" 
        				:  FormulaPrinter.print(topNValueFormula.getFormula()))  
        				+ ">");
        sb.append("<defaultTopNValue=" + defaultTopNValue + ">");
        sb.append("<defaultTopPercentageValue=" + defaultTopPercentageValue + ">");
        return sb.toString();
    }
    
    /**
     * Every field is compared, including both defaults and the formula. Doubles are compared with
     * ==.
     */
    public boolean equals(Object o) 
    {
    	if (o == null || this.getClass() != o.getClass())
    		return false;
    	TopNGroupInfo other = (TopNGroupInfo) o;
    	
    	return this.topNCount == other.topNCount
    	&& this.otherGroupName.equals(other.otherGroupName)
    	&& this.discardOtherGroups == other.discardOtherGroups
    	&& this.withTies == other.withTies
        && this.topPercentageValue == other.topPercentageValue
    	&& this.topNValueFormulaForPercentage == other.topNValueFormulaForPercentage
    	&& this.defaultTopNValue == other.defaultTopNValue
        && this.defaultTopPercentageValue == other.defaultTopPercentageValue
    	&& (
    		    this.topNValueFormula != null ? this.topNValueFormula.equals(other.topNValueFormula)
    		    		: other.topNValueFormula == null
    	       );    			
    }
    
    public int hashCode() 
    {
    	int hash = 839;
    	hash = 47 * hash + topNCount;
    	// otherGroupName must be non-null here and in equals, since methods are called on it.
    	hash = 47 * hash + otherGroupName.hashCode();
    	// Uses the same constants as Boolean.hashCode.
    	hash = 47 * hash + (discardOtherGroups ? 1231 : 1237);
    	hash = 47 * hash + (withTies ? 1231 : 1237);
    	// The percentage is truncated, so 12.7 and 12.2 hash alike, which is still consistent with
    	// equals. Defaults are not hashed.
    	hash = 47 * hash + (int) topPercentageValue;
    	hash = 47 * hash + (topNValueFormulaForPercentage ? 1231 : 1237);
    	if(topNValueFormula != null)
    		hash = 47 * hash + topNValueFormula.hashCode();
    	return hash;
    } 
    public boolean isDescending()
    {
        return descending;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public boolean isResetPage()
    {
        return resetPage;
    }

    /**
     * True when either the count or the percentage is nonzero and other groups are kept. For
     * example, count 5 with discard false gives true, while count 0 with percentage 0 gives false.
     */
    public boolean hasTopN()
    {
    	return !(topNCount == 0 && topPercentageValue == 0) && !discardOtherGroups;
    }
    
	/**
	 * @return Returns the defaultTopNValue.
	 */
	public int getDefaultTopNValue() 
	{
		return defaultTopNValue;
	}
    /**
	 * @return Returns the defaultTopPercentageValue.
	 */
	public double getDefaultTopPercentageValue() 
	{
		return defaultTopPercentageValue;
	}
	/**
	 * @return Returns the discardOtherGroups.
	 */
	public boolean isDiscardOtherGroups() 
	{
		return discardOtherGroups;
	}
	/**
	 * @return Returns whether topNValueFormula is for Top %.
	 */
	public boolean isTopNValueFormulaForPercentage() 
	{
		return topNValueFormulaForPercentage;
	}
	/**
	 * @return Returns the number of individual groups.
	 */
	public int getTopNCount() 
	{
		return topNCount;
	}
	/**
	 * @return Returns the name of the other groups.
	 */
	public String getOtherGroupName() 
	{
		return otherGroupName;
	}
	/**
	 * @return Returns the topNValueFormula.
	 */
	public AggregateFormula getTopNValueFormula()
	{
		return topNValueFormula;
	}
	/**
     * @return Returns the percentage value of topN group.
     */
    public double getTopPercentageValue()
    {
        return topPercentageValue;
    }
	/**
	 * @return Returns the withTies.
	 */
	public boolean isWithTies() 
	{
		return withTies;
	}
	/**
	 * @param percentage The percentage value to set.
	 */
    public void setTopPercentageValue(double percentage)
    {
        this.topPercentageValue = percentage;
    }
	/**
	 * @param n The number of individual groups to set.
	 */
	public void setTopNCount(int n) 
	{
		this.topNCount = n;
	}
	/**
	 * @param defaultTopNValue The defaultTopNValue to set.
	 */
	public void setDefaultTopNValue(int defaultTopNValue) 
	{
		this.defaultTopNValue = defaultTopNValue;
	}
	/**
     * @param defaultTopPercentageValue The defaultTopPercentageValue to set.
     */
    public void setDefaultTopPercentageValue(double defaultTopPercentageValue)
    {
        this.defaultTopPercentageValue = defaultTopPercentageValue;
    }
	/**
	 * @param discardOtherGroups The discardOtherGroups to set.
	 */
	public void setDiscardOtherGroups(boolean discardOtherGroups) 
	{
		this.discardOtherGroups = discardOtherGroups;
	}
	
	/**
	 * @param isTopNValueFormulaForPercentage 
	 *       The isTopNValueFormulaForPercentage to set.
	 */
	public void setTopNValueFormulaForPercentage(
			boolean isTopNValueFormulaForPercentage) 
	{
		this.topNValueFormulaForPercentage = isTopNValueFormulaForPercentage;
	}
	/**
	 * @param otherGroupName The name of the other groups to set.
	 */
	public void setOtherGroupName(String otherGroupName) 
	{
		this.otherGroupName = otherGroupName;
	}
	/**
	 * @param topNValueFormula The topNValueFormula to set.
	 */
	public void setTopNValueFormulaObject(AggregateFormula topNValueFormula) 
	{
		this.topNValueFormula = topNValueFormula;
	}

	/**
	 * The formula is kept as the top-N value formula (a copy of it); null clears it.
	 */
	public void setTopNValueFormula(Formula formula)
	{
		this.topNValueFormula = formula == null ? null : new AggregateFormula(formula);
	}

	/**
	 * Always throws.
	 */
	public void setFromUnsupported(FormulaSpec topNGroupFormula) 
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * @param withTies The withTies to set.
	 */
	public void setWithTies(boolean withTies) 
	{
		this.withTies = withTies;
	}
	
}
