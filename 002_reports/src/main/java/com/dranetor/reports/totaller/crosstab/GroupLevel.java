package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.layout.FieldList;
import com.dranetor.reports.totaller.layout.LevelLayout;
import com.dranetor.reports.totaller.data.DataSource;
import com.dranetor.reports.totaller.totals.SummarySpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One level of the group tree: the sorted list of ChildEntry nodes below a single parent node.
 */
class GroupLevel implements TotalNode
{
    CrossTabBase owner  = null;
    // The structure of the group.
    com.dranetor.reports.totaller.layout.GroupSpec groupSpec  = null;
    // The parent node of this level.
    TreeElement parentRecord  = null;

    // The child entries of this level.
    com.dranetor.reports.common.collections.SortedList groups  = new com.dranetor.reports.common.collections.SortedList();

    com.dranetor.reports.common.collections.SortedList sortedGroups  = null;

    /**
     * Constructor.
     *
     * @param owner The crosstab that created this group.
     * @param sp The group spec structure this level is based on.
     * @param parent The parent node of this level.
     */
    GroupLevel( CrossTabBase owner, com.dranetor.reports.totaller.layout.GroupSpec sp, TreeElement parent )
    {
        this.owner = owner;
        groupSpec = sp;
        parentRecord = parent;
    }

    /**
     * Call back for creating the proper group node.
     *
     * @param groupVal The group value for this node.
     * @param displayValue The value to be displayed with
     * the group.  May be null.
     * @param computedValue The formula value for the group
     * @return A new ChildEntry.
     */
    ChildEntry newNode( FieldValue groupVal, FieldValue displayValue, FieldValue computedValue )
    {
        return new ChildEntry( groupVal, displayValue, this );
    }

    /**
     * Return the crosstab base this level belongs to.
     */
    public CrossTabBase getOwner()
    {
        return owner;
    }

    public FieldList getOptions()
    {
        return owner.getFieldList();
    }

    public LevelLayout getGroupSpec()
    {
        return groupSpec;
    }

    public int getLevel()
    {
        return groupSpec.getLevel();
    }

    public DataSource getTotalStore()
    {
        return owner.getDataSource();
    }

    TreeElement getParentRecord()
    {
        return parentRecord;
    }

    int groupCount()
    {
        return groups.size();
    }

    /**  Returns the index or -1 if it was not found. */
    int indexOf( TreeElement info )
    {
        return groups.indexOf( info );
    }

    ChildEntry nodeAt( int i )
    {
        return (ChildEntry)groups.get( i );
    }

    /**
     * Find a group based on its level and value.
     * @param level The level of the group to find.
     * @param key the value of the group
     * @param sortedIndexes An array of ints which will receive the indexes found on each level
     */
    public TreeElement findNode( int level, int key, int[] sortedIndexes )
    {
        // Box the key for the binary search.
        Integer target = new Integer(key);
        // The same key is searched for at every level on the way down.
        int index = groups.search( target, getOptions().getKeyComparator() );

        // The item was not found, return
        if ( index == -1 )
            return null;

        // if we matched on this level,
        // record the index, unless this is level 0.
        int cl = getLevel();
        // Indexes are stored at level - 1, so level 0 records nothing and the array needs a slot
        // for each level from 1 to the requested level.
        if ( sortedIndexes != null && cl != 0 )
            sortedIndexes[cl - 1] = index;

        // Get the node at this index.
        ChildEntry ci = nodeAt( index );

        // We have found the node we're looking for.
        if ( level == cl )
            return ci;

        // Recursively drill down the hierarchy.
        return ci.findNode( level, key, sortedIndexes );
    }

    /**
     *  Returns a reference to the correct node in the hierarchy.
     */
    public TreeElement findNodeByRange( IndexPath indexes )
    {
        // IndexPath holds one index per level. The descent stops at its last level, and an index
        // past the end of a level yields null.
        int curLevel = getGroupSpec().getLevel();

        // Pick up the correct node index on this level.
        int index = indexes.indexAt( curLevel );

        // Ensure the index is valid.
        if ( index >= groups.size() )
            return null;

        // Pick up the correct node.
        ChildEntry ce = nodeAt( index );

        // If this is the end of the range, return.
        if ( indexes.getLastLevel() == curLevel )
            return ce;

        // Recursively do the next level.
        return ce.findNodeByRange( indexes );
    }

    /**
     * Updates the totals with the information from the current record.
     * @param currentRecord current record (contains data for all the groups)
     * @param progressInterface Collector for finished groups, may be null
     * @throws TotallerException
     */
    public void addRecord( CellRange currentRecord, GroupCollector progressInterface )
        throws TotallerException
    {
        // cache a reference to the options
        FieldList options = getOptions();

        if ( groupSpec.isTraceEnabled() )
        {
        }

        // Top level groups are compared with the last group only; other groups are looked up.
        getLevel();
        // Top-level records arrive in group order, so only the last group is compared and a change
        // of value starts a new group at the end. Other levels are looked up in the sorted list.
        boolean isTopLevelGroup =
            groupSpec.matchesOrTopLevel( getOwner().getLayout() );

        // Pick up the current group info.
        FieldValue groupVal = null;
        FieldValue displayVal = null;
        StringValue computedVal = null;
        try
        {
            groupVal = currentRecord.getValue( groupSpec.getField() );

            // If we are doing side by side sort give the main group.
            if ( groupSpec.isSideBySideSort() && groupSpec.isMergedSort() )
            {
                // Merged side-by-side sorting keeps an int option in the group value. Only option
                // 2 also reads the secondary value, as the display value.
                Assert.check( groupVal.getValueType().isNumeric() );
                // Pick up the merged with group sort option.
                int mergeOption = ((NumericValue)groupVal).getInt();
                // If the sort is on the subgroup, pick that up as well.
                if ( mergeOption == 2 )
                    displayVal = currentRecord.getValue( groupSpec.getSecondField() );
            }

            // For a formula group, compute the value of the formula.
            if ( groupSpec.getFormula() != null )
                computedVal = computeValue( currentRecord );
        }
        catch ( FieldException e )
        {
            throw new TotallerException( e );
        }

        // The existing group for this record, if any.
        ChildEntry childRec = null;

        // Insert position of the new group, if one is created.
        int icount = 0;

        // Figure out if we need to create a new group or not.
        if ( !isTopLevelGroup )
        {
            // Search for the group based on the lookup stored on the options.
            GroupLookup view = options.getLookup();
            GroupLookup.Key lookup = view.createKey( groupVal, displayVal );

            // Search the list to see if the group already exists.
            icount = groups.search( lookup, view );

            // Get the node if it exists.
            if ( icount != -1 )
                childRec = nodeAt( icount );
            else
                // The node needs to be created at the insertion point.
                icount = groups.insertionPoint();
        }
        else
        {
            // Grab the last group info.
            int currentCount = groups.size();
            // With no groups yet, childRec stays null and icount stays 0, so the first group is
            // created at index 0.
            if ( currentCount > 0 )
            {
                ChildEntry lastRec = nodeAt( currentCount - 1 );

                // The group has changed.
                if ( lastRec.compareValues( groupVal, displayVal ) != 0 )
                {
                    // The previous group is finalized before the new one is appended, because
                    // finalizeLast always acts on the last node in the list.
                    if ( progressInterface != null || options.finalizesOnChange() || options.finalizesAlways() )
                        finalizeLast( progressInterface );

                    // Create a new one.
                    icount = currentCount;

                }
                else
                {
                    // Don't create a new one, we'll use the last.
                    childRec = lastRec;
                    icount = currentCount - 1;

                    // The stored value is replaced by this record's value, which compared equal to
                    // it but need not be identical.
                    if ( groupSpec.keepsLastValue() )
                        childRec.setGroupValue( groupVal );
                }
            }
        }

        // Create or update group data.
        if ( childRec == null )    // create
        {
            // Create new child info, this will contain the total information
            // for this group.
            childRec = newNode( groupVal, displayVal, computedVal );
            try
            {
                // Save the child info to list
                insertNode( childRec, currentRecord, icount );
            }
            catch ( FieldException fe )
            {
                throw new TotallerException( fe );
            }
        }

        // Add the record to the group.
        childRec.addRecord( currentRecord, progressInterface );
        return;
    }

    void logUpdate( CellRange currentRecord )
    {
        // Debugging hook.
        try
        {
            FieldValue firstValue = currentRecord.getValue( groupSpec.getField() );
            FieldValue secondValue = currentRecord.getValue( groupSpec.getSecondField() );

            // The message reads like "{a, b}", or "{a}" when the second value is null. Any failure
            // is ignored, as the message only feeds the debug log.
            String msg = "Totaller updating with record.  {";
            // First field
            msg += (firstValue == null) ? "null" : firstValue.toString();
            // 2nd field
            msg += ((secondValue == null) ? ("") : (", " + secondValue.toString()));
            msg += "}";

            getOptions().getLogger().debug( msg );
        }
        // We really don't care if it fails.
        catch ( Exception fe ) {}
    }

    /** Inserts the entry at the given index, setting its record offsets first. */
    private void insertNode( ChildEntry ce, CellRange currentRecord, int index )
        throws FieldException
    {
        markLevel();

        // Give the child info an offset so it'll know where it starts.
        if ( groupSpec.matchesOrTopLevel( getOwner().getLayout() ) )
        {
            // Groups of this kind are only ever appended, so each starts right after the last one.
            // A previous group starting at record 10 with 5 records gives a new start of 15. The
            // first group starts where the parent starts, so a parent is required.
            int previousRecords = 0;
            int previousCount = groups.size();

            // If we have a previous group, use it's dimensions to get our initial offset.
            if ( previousCount > 0 )
            {
                ChildEntry previousChild = nodeAt( previousCount - 1 );
                previousRecords = previousChild.getFirstRecord() + previousChild.getRecordCount();
            }
            else
            // Otherwise, start where the parent starts.
            {
                Assert.check( parentRecord != null );
                previousRecords = parentRecord.getFirstRecord();
            }

            // Set the offsets.
            ce.setFirstRecord( previousRecords );
            ce.setAuditOffset( previousRecords );

        }

        if ( groupSpec.isGroupSorted() )
            // Keep a copy of this record in the new child entry.
            ce.cacheRecord( currentRecord );

        // Insert the entry.
        groups.insertAt( index, ce );
    }

    protected void markLevel()
    {
        owner.notifyLevel( getLevel() );
    }

    public void processRecord( com.dranetor.reports.dataengine.RecordRange record, GroupCollector progressInterface )
        throws TotallerException
    {
        // Propagate this call to all the children.
        int size = groups.size();
        for ( int i = 0; i < size; i++ )
            nodeAt( i ).processRecord( record, progressInterface );
    }

    public void processRange( com.dranetor.reports.dataengine.RecordRange range, com.dranetor.reports.dataengine.RecordRange progressGroupID )
        throws TotallerException
    {
        // If the last node is an open node, remove it.
        int count = groupCount();
        // Requires at least one group. Only the last node is checked for being open.
        if ( nodeAt( count - 1 ).isOpen() &&
            groupSpec.replacesOpenGroup() )
        {
            groups.remove( count - 1 );
        }

        // Propagate onto all the children.
        int size = groups.size();
        for ( int i = 0; i < size; i++ )
            nodeAt( i ).processRange( range, progressGroupID );
    }

    public void finalizeLast( GroupCollector progressInterface )
        throws TotallerException
    {
        int count = groups.size();

        // If there are some records...
        if ( count != 0 )
        {
            ChildEntry record = nodeAt( count - 1 );

            // Collapse the group
            record.finalizeLast( progressInterface );
        }

    }

    public void endGroup( com.dranetor.reports.dataengine.RecordRange progressGroupID, GroupCollector progressInterface )
        throws TotallerException
    {

        // Propagate to the children.
        int size = groups.size();
        for ( int i = 0; i < size; i++ )
            nodeAt( i ).endGroup( progressGroupID, progressInterface );

        // Apply the top/bottom N criteria.
        if ( getOptions().isDumpEnabled() && getLevel() == 1 )
            getOwner().dump( null, "Before group sorting level 1" );

        // Runs after the children have ended and before they are resorted.
        applyTopN( progressInterface );

        if ( getOptions().isDumpEnabled() && getLevel() == 1 )
            getOwner().dump( null, "After group sorting level 1" );

        // Now go resort all of the children.
        size = groups.size();
        // The size is re-read because applyTopN may replace the list and append a header entry.
        for ( int i = 0; i < size; i++ )
            nodeAt( i ).sortChildren( progressInterface, false );
    }

    // Apply the bottom/top N criteria.
    private void applyTopN( GroupCollector progressInterface )
        throws TotallerException
    {
        /*
            Rebuild the group list in sorted order, keeping the first N groups.
            Groups that do not fit are moved into a header section that is
            appended to the list.  With percent mode or ties all groups are
            kept first and trimmed afterwards.
            */
        if ( groupSpec.hasTopN() )
        {
            FieldList options = getOptions();
            boolean hasPercent = groupSpec.isPercentMode();
            groupSpec.getPercentAmount();
            boolean collectTies = groupSpec.collectsTies();
            // Example: with 5 groups, an N of 3 and no ties or percent, the first 3 in sort order
            // are kept and 2 go to the header. With an N of 0, an N at or above the group count,
            // ties, or percent, the first pass keeps every group and collectTail or collectPercent
            // does the trimming.
            int collectNumber = groupSpec.getCollectNumber();
            final int groupCount = groupCount();
            // Ends true when any group was moved to the header. In percent or ties mode it is
            // overwritten by the second pass.
            boolean cadeFood = false; // set when groups were moved into the header

            // If the collection number is 0 (bottom/top 0) or higher than the
            // group count it's a special case where all groups are collected.
            if ( collectNumber == 0 || collectNumber >= groupCount ||
                collectTies ||  // special case, the entire set is collected
                hasPercent ) // special case, harder to predict the results
                collectNumber = groupCount;

            // Collects the groups that are not kept.
            GroupHeaderSection headerTemplate = new GroupHeaderSection( this );

            // Collection variables for percent mode.
            double sumOfLevelGroups = 0;
            // Starts high so the first summary value replaces it. It stays there only when no
            // group has a value, and the second pass uses it only when it is negative.
            double minValueFound = Integer.MAX_VALUE;
            int numberOfInvalidSums = 0; // Groups without a summary value

            // Collection space
            com.dranetor.reports.common.collections.SortedList newGroupInfos = null;

            // The field that will be looked at if 'percent' mode is used.
            SummaryField2 masterField = null;
            if ( hasPercent )
            {
                CommonCheck:
                {
                    Assert.check( groupSpec.getSummaryCount() == 1 );
                }
                masterField = (SummaryField2)groupSpec.getSummary( 0 ).getSummaryField();
                // This field must be set to be a 'top/bottom N' source.
                Assert.check( masterField.isTopNSource() );
            }

            // Cache the sorter.
            GroupSorter sorter = options.getSorter();

            newGroupInfos = new com.dranetor.reports.common.collections.SortedList( sorter );
            // One extra slot, because an insert can exceed N by one before the list is trimmed
            // back.
            newGroupInfos.reserve( collectNumber + 1 );

            // Enumerate all groups.
            for ( int iGroup = 0; iGroup < groupCount; iGroup++ )
            {
                // Pick up a handle to this group element.
                ChildEntry thisGroupInfo = nodeAt( iGroup );
                // Release the slot in the old list.
                groups.put( iGroup, null );

                // The group that falls out of the collection, if any.
                ChildEntry overflowInfo = null;

                // Find the position for the info to be inserted at.
                int posGroupInfo = newGroupInfos.indexOf( thisGroupInfo );

                // With no equal entry found, the sorted insertion point from that same lookup is
                // used.
                if ( posGroupInfo == -1 )
                    posGroupInfo = newGroupInfos.insertionPoint();

                // A group sorting at or after position N cannot be kept and goes straight to the
                // header.
                if ( posGroupInfo < collectNumber )
                {
                    newGroupInfos.insertAt( posGroupInfo, thisGroupInfo );

                    // Keep the list trimmed.
                    if ( newGroupInfos.size() > collectNumber )
                    {
                        // An insert before the end pushes the former Nth entry out. With an N of
                        // 3, inserting x at 1 into [a, b, c] gives [a, x, b, c], and c overflows.
                        overflowInfo = (ChildEntry)newGroupInfos.get( collectNumber );
                        newGroupInfos.remove( collectNumber );

                    }

                    // If we're in the mood to show percents collect the totals
                    if ( hasPercent )
                    {
                        double operand;
                        // Groups without a summary value are counted but left out of the sum and
                        // the minimum.
                        NumericValue numVal = thisGroupInfo.getSummaryValue( masterField );
                        if ( numVal == null )
                        {
                            // Keep track of groups without a value.
                            numberOfInvalidSums++;
                        }
                        else
                        {
                            // Get the number.
                            operand = numVal.getDouble();

                            sumOfLevelGroups += operand;

                            if ( operand < minValueFound )
                                minValueFound = operand;
                        }
                    }
                }
                else
                    overflowInfo = thisGroupInfo;

                // This group info was not kept and goes into the header.
                if ( overflowInfo != null )
                {
                    cadeFood = true;

                    // The number of groups the first pass drops. The same value is set for each
                    // overflow.
                    headerTemplate.setOverflowCount( groupCount - collectNumber );

                    headerTemplate.addGroup( overflowInfo );
                }
            } // For each group in this level

            // Percent takes precedence over ties, since collectPercent handles ties itself.
            // Overwriting the flag loses nothing, because in these modes the first pass keeps all
            // groups.
            if ( hasPercent )
                cadeFood = collectPercent( newGroupInfos, headerTemplate, sumOfLevelGroups, minValueFound, numberOfInvalidSums );
            else if ( collectTies )
                cadeFood = collectTail( newGroupInfos, headerTemplate );

            // Append the header holding the groups that were not kept.
            if ( cadeFood )
            {
                GroupHeaderSection otherGroupInfo = headerTemplate;

                // The header is attached to the collector unless the options detach the others; in
                // that case it is attached to null.
                otherGroupInfo.attachTo( options.detachesOthers() ? null : progressInterface );

                newGroupInfos.add( otherGroupInfo );
            }

            // Replace Groups with the newly collected group info.
            groups = newGroupInfos;
        }
    }

    /** Finishes the group and hands its entries to the collector. */
    void closeGroup( GroupCollector progressInterface )
        throws TotallerException
    {
        // Order matters: the open group is merged back first, so the rollup, the top N and the
        // collection all see the merged list. Requires at least one group.
        FieldList options = getOptions();

        // -- Get the index of the last group in the list
        int lastGroupIndex = groupCount() - 1;
        // -- Get the last group in the list
        ChildEntry lastGroupInfo = nodeAt( lastGroupIndex );

        // -- If the last group is an open group, replace it with its entry.
        if ( lastGroupInfo.isOpen() )
        {
            // An open last node is a GroupHeaderSection here. Its entry is merged back so that it
            // joins an equal existing group instead of duplicating it.
            GroupHeaderSection openGroupInfo = (GroupHeaderSection)lastGroupInfo;

            groups.remove( lastGroupIndex );

            mergeNode( openGroupInfo.getOpenEntry(), groups );
        }

        // If we have to 'roll up' our numbers into our parents.
        if ( options.getRollupLevel() > getLevel() )
        {
            // Groups roll up only when the rollup level is deeper than this level.
            int iCount = groups.size();
            for ( int i = 0; i < iCount; i++ )
                nodeAt( i ).rollUp( progressInterface );
        }

        // If this group has bottom/top N.
        if ( groupSpec.hasTopN() )
            applyTopN( progressInterface );

        // If this level is valid and we have a parent who is interested
        if ( (progressInterface != null) && (options.getCollectLevel() >= getLevel()) )
        {
            // Go through and collect the group info into the parent
            int groupCount = groups.size();
            for ( int i = 0; i < groupCount; i++ )
            {
                // Open groups are still collected unless the spec replaces them.
                ChildEntry ci = nodeAt( i );


                // Skip open groups when they are replaced
                if ( !ci.isOpen() || !groupSpec.replacesOpenGroup() )
                    progressInterface.collect( ci );

            }
        }
    }

    /**
     * Adds all the nodes from the specified group into the current group.
     * @throws TotallerException
     */
    void mergeFrom( GroupLevel recordToBeAdded )
        throws TotallerException
    {
        // This operation should not be used to merge a group into itself.
        Assert.check( recordToBeAdded != this );

        mergeGroups( recordToBeAdded.groups, this.groups );
    }

    /**
     * Scan all the nodes in 'toBeAdded', merging them into 'into'.
     * @throws TotallerException
     **/
    void mergeGroups( com.dranetor.reports.common.collections.SortedList toBeAdded, com.dranetor.reports.common.collections.SortedList into )
        throws TotallerException
    {
        // Tell the collection how big we're getting.
        into.reserve( into.size() + toBeAdded.size() );

        int iCount = toBeAdded.size();

        // Merge each node in 'toBeAdded' with the corresponding node in 'into'.
        for ( int i = 0; i < iCount; i++ )
        {
            // Convert the object to a child entry
            ChildEntry dataToBeAdded = (ChildEntry)toBeAdded.get( i );

            // Merge the nodes
            mergeNode( dataToBeAdded, into );
        }
    }

    /**
     * Adds the specified node into the specified collection.
     * @param into The collection of groupInfo objects to merge into.
     * @throws TotallerException
     */
    void mergeNode( ChildEntry dataToBeAdded,
                    com.dranetor.reports.common.collections.SortedList into )
        throws TotallerException
    {
        // There must always be something to merge.
        Assert.check( dataToBeAdded != null );

        // See if the data being merged already has a place in the collection.
        int index = into.search( dataToBeAdded, getOptions().getMergeComparator() );

        // If the lookup fails, simply insert the node.
        if ( index == -1 )
        {
            // The insertion point comes from the failed search just made, which keeps the list
            // sorted under the merge comparator.
            int newGroupLocation = into.insertionPoint();

            // Rebase the node so that it points to its new home.
            dataToBeAdded.setGroup( this );

            // Add the child info to the list.
            into.insertAt( newGroupLocation, dataToBeAdded );
        }
        // The node already exists, so aggregate info.  Don't insert anything.
        else
        {
            ChildEntry existingNode = (ChildEntry)into.get( index );
            AggregateEntry aggregateNode = null;

            // Is this a aggregate node already ?
            // If not, make it one.
            if ( !existingNode.isAggregate() )
            {
                // An open node may only join an existing aggregate, never start one.
                Assert.check( !dataToBeAdded.isOpen() );

                // Create the aggregator node.
                aggregateNode = new AggregateEntry( existingNode.getGroupValue(), existingNode.getDisplayValue(), this );
                // The aggregate takes the existing node's values and index, so the list order is
                // unchanged. Only nodes inserted as new are rebased onto this level; aggregated
                // ones keep their own group.
                aggregateNode.addEntry( existingNode );

                // Put the aggregate node in place of the existing one.
                into.put( index, aggregateNode );
            }
            else
            {
                Assert.check( existingNode instanceof AggregateEntry );
                aggregateNode = (AggregateEntry)existingNode;
            }

            // Add the node to the aggregate node.
            aggregateNode.addEntry( dataToBeAdded );
        }
    }

    /**
     * Keeps the first N groups plus the groups tied with the last of them;
     * moves the remaining groups into the header.
     * @param newGroupInfos
     * @param headerTemplate
     * @return Boolean - Did we actually collect anything ?
     */
    private boolean collectTail( com.dranetor.reports.common.collections.SortedList newGroupInfos,
                                 GroupHeaderSection headerTemplate )
        throws TotallerException
    {
        // Preconditions
        Assert.check( groupSpec.collectsTies() );
        Assert.check( !groupSpec.isPercentMode() );

        boolean collectedSomething = false;

        // Count of elements to split on
        int splitPoint = groupSpec.getCollectNumber();

        int groupCount = newGroupInfos.size();

        // If we're too high, forget it.
        if ( splitPoint >= groupCount )
            return collectedSomething;

        // Get the group sorter for comparing group contents for ties.
        GroupSorter groupKey = getOptions().getSorter();
        // Ties also compare group values. The mode is reset before the normal return; the early
        // return above happens before it is set.
        groupKey.setCompareGroupValues( true );

        // Search for the last tie value
        ChildEntry splitNodeValue = (ChildEntry)newGroupInfos.get( splitPoint - 1 );

        // Each node is compared with the previous one, so a run of ties is followed until the
        // first change, and iLast ends on the last tied index. Example: an N of 3 with values 9,
        // 8, 7, 7, 7, 5 keeps five groups and moves the 5 to the header. If the run reaches the
        // end, nothing is moved.
        int iLast = splitPoint;
        for ( ; iLast < groupCount; iLast++ )
        {
            ChildEntry currentNode = (ChildEntry)newGroupInfos.get( iLast );
            if ( groupKey.compare( currentNode, splitNodeValue ) != 0 )
            {
                iLast--;
                break;
            }

            splitNodeValue = currentNode;
        }

        // If we collected something, mark it down, otherwise there is nothing to do
        if ( iLast + 1 < groupCount )
        {
            Assert.check( headerTemplate != null );

            // -- Place the overflow groups count into the header
            headerTemplate.setOverflowCount( groupCount - iLast - 1 );

            // -- We collected our stuff
            collectedSomething = true;

            for ( int i = iLast + 1; i < groupCount; i++ )
            {
                ChildEntry currentGroupInfo = (ChildEntry)newGroupInfos.get( i );
                headerTemplate.addGroup( currentGroupInfo );
            }

            // -- Delete the overflow groups from the group list.
            newGroupInfos.truncate( iLast + 1 );
        }
        // Restore the comparator mode
        groupKey.setCompareGroupValues( false );

        return collectedSomething;
    }

    /**
     * Keeps the groups until their running sum reaches the percent amount
     * of the level total; moves the remaining groups into the header.
     *
     *  @param newGroupInfos
     *  @param countLastGroup number of groups without a summary value
     *  @param groupTemplate
     *  @return boolean - Did we actually collect anything ?
     */
    private boolean collectPercent( com.dranetor.reports.common.collections.SortedList newGroupInfos,
                                    GroupHeaderSection groupTemplate,
                                    double sumOfLevelGroups, double minValueFound, int countLastGroup )
        throws TotallerException
    {
        Assert.check( groupSpec.isPercentMode() );

        double percentAmount = groupSpec.getPercentAmount();
        // Only check percent amounts when there is a percent.
        if ( percentAmount == 0 )
            return false;

        boolean collectedSomething = false;

        int groupCount = newGroupInfos.size();

        // Shift negative data so that all values count as non-negative.
        if ( minValueFound < 0 )
            sumOfLevelGroups -= minValueFound * (groupCount - countLastGroup);

        // No percentages can be computed from a zero total.
        if ( sumOfLevelGroups == 0 )
            return false;

        // The field that will be looked at if 'percent' mode is used.
        Assert.check( groupSpec.getSummaryCount() == 1 );
        SummaryField2 masterField = (SummaryField2)groupSpec.getSummary( 0 ).getSummaryField();
        // This field must be set to be a 'top/bottom N' source.
        Assert.check( masterField.isTopNSource() );

        double sumOfCollectedGroups = 0;
        // Holds the raw value of the last group counted, which the tie scan compares against.
        double operand = 0;
        // Will contain the split point.
        int iLast = groupCount;

        for ( int iGroup = 0; iGroup < groupCount; iGroup++ )
        {
            TreeElement anchoredGroupInfo = (TreeElement)newGroupInfos.get( iGroup );

            // Get the summary value.
            NumericValue numVal = anchoredGroupInfo.getSummaryValue( masterField );
            // Groups without a value add nothing and can never become the split point.
            if ( numVal != null )
            {
                // Get the number.
                operand = numVal.getDouble();

                // Adjust
                if ( minValueFound >= 0 )
                    sumOfCollectedGroups += operand;
                else
                    sumOfCollectedGroups += operand - minValueFound;

                // The group at which the running share first reaches the percent amount is kept.
                // Example: a total of 200 with values 80, 70 and 50 and an amount of 60 gives 40
                // and then 75 percent, so two groups are kept. If the amount is never reached,
                // iLast stays at the group count and nothing moves.
                if ((sumOfCollectedGroups / sumOfLevelGroups) * 100 >= percentAmount)
                {
                    iLast = iGroup + 1;
                    break;
                }
            }
        }

        // If we take ties, try to scan to the end of the set and take them.
        if ( groupSpec.collectsTies() )
        {
            // Further groups are kept while their raw value exactly equals that of the last
            // counted group. A group without a value ends the run.
            for ( ; iLast < groupCount; iLast++ )
            {
                // The value must remain the same
                TreeElement anchoredGroupInfo = (TreeElement)newGroupInfos.get( iLast );
                NumericValue numVal = anchoredGroupInfo.getSummaryValue( masterField );

                if ( numVal == null || numVal.getDouble() != operand )
                    break;
            }
        }

        // Move the remaining groups into the header.
        if ( iLast < groupCount )
        {
            Assert.check( groupTemplate != null );

            // Set the overflow count.
            groupTemplate.setOverflowCount( groupCount - iLast );

            // We have collected this for sure
            collectedSomething = true;

            // Every group from iLast on moves to the header, so the overflow count equals the
            // number moved.
            for ( int i = iLast; i < groupCount; i++ )
            {
                ChildEntry currentGroupInfo = (ChildEntry)newGroupInfos.get( i );

                groupTemplate.addGroup( currentGroupInfo );
            }

            // Drop the moved groups from the list.
            newGroupInfos.truncate( iLast );
        }

        return collectedSomething;
    }

    public void bindTotals( TotalUpdater distributor )
        throws TotallerException
    {
        // Let each child node hand its totals on.
        int iGroupCount = groups.size();

        for ( int iGroup = 0; iGroup < iGroupCount; iGroup++ )
            nodeAt( iGroup ).bindTotals( distributor );
    }

    /**
     * Utility method that returns an array list of a sorted copy
     * of the group list.
     */
    protected ArrayList sortedCopy( ValueOrderComparator vc )
    {
        // A copy, so sorting leaves the groups list unchanged.
        ArrayList results = new ArrayList();
        results.ensureCapacity( groupCount() );
        int societyManners;
        int anytown = groupCount();
        for ( societyManners = 0; societyManners < anytown; societyManners++ )
        {
            results.add( nodeAt( societyManners ) );
        }
        // Collections.sort is stable, so nodes with equal sort values keep their original group
        // order.
        Collections.sort( results, vc );
        return results;
    }

    /**
     * Assigns the nodes whose sort value equals the value of the specified node to that node.
     * Assumes the array is sorted.
     */
    protected void assignGroup( ChildEntry node, ArrayList nodes, com.dranetor.reports.common.value.ValueComparator valueComp )
    {
        // Determine the node value.
        FieldValue nodeValue = node.links.value;

        // Requires nodes sorted by sortValue under valueComp. This node's value is matched against
        // the other nodes' sort values, and any match is widened below to the whole run of equal
        // values.
        int low = 0;
        int high = nodes.size() - 1;

        // Do a binary search to find the values.
        boolean found = false;
        while ( low <= high )
        {
            int middle = (low + high) / 2;
            ChildEntry examinee = (ChildEntry)nodes.get( middle );
            int comparisonResult = valueComp.compare( nodeValue, examinee.links.sortValue );
            if ( comparisonResult == 0 )
            {
                low = middle;
                found = true;
                break;
            }
            else if ( comparisonResult < 0 )
                high = middle - 1;
            else
                low = middle + 1;
        }

        if ( !found )
            return;

        // Search backward first
        int startPos = low;
        while ( startPos > 0 && valueComp.compare( nodeValue, ((ChildEntry)nodes.get( startPos - 1 )).links.sortValue ) == 0 )
            startPos--;

        // Search forward
        int endPos = low;
        int count = nodes.size();
        while ( endPos < count - 1 && valueComp.compare( nodeValue, ((ChildEntry)nodes.get( endPos + 1 )).links.sortValue ) == 0 )
            endPos++;

        // Now go through all of the nodes in this group that haven't already
        // been assigned and make assignment to the specified node.
        for ( int i = startPos; i <= endPos; i++ )
        {
            // Convenience.
            ChildEntry sameValueNode = (ChildEntry)nodes.get( i );

            // Pick up an un-owned node.
            if ( sameValueNode.links.owner == null )
            {
                // A node goes to the first node that claims it. Pass 2 claims in sorted order, and
                // a node may claim itself.
                sameValueNode.links.owner = node;
                node.links.linked.add( sameValueNode );
            }

        }
    }

    /**
     * Inserts the specified record in order.
     *
     * @param list The array to insert into
     * @param c The record to insert
     */
    static void insertSorted( ArrayList list, ChildEntry c )
    {
        // No records in list yet?
        if ( list.size() == 0 )
        {
            list.add( c );
            return;
        }

        // Binary search for the insertion point.
        int indexValue = c.links.index;
        int high = list.size() - 1;
        int low = 0;
        int middle = 0;

        // Orders by links.index, the node's original position. An equal index goes after the
        // existing entries.
        while ( low <= high )
        {
            middle = (low + high) / 2;
            ChildEntry examinee = (ChildEntry)list.get( middle );

            if ( indexValue < examinee.links.index )
                high = middle - 1;
            else
                low = middle + 1;
        }

        list.add( low, c );
    }

    /**
     * True when any summary of the spec has a sorted sort order; false when the spec has no
     * summaries.
     */
    static boolean hasSortedField( com.dranetor.reports.totaller.layout.GroupSpec g )
    {
        // Skip all groups without any sorted fields.
        int summaryCount = g.getSummaryCount();

        if ( summaryCount > 0 )
        {
            for ( int i = 0; i < summaryCount; i++ )
            {
                if ( ((SummaryField2)g.getSummary( i ).getSummaryField()).getSortOrder().isSorted() )
                    return true;
            }
            return false;
        }
        else
            return false;
    }

    /**
     * Sorts and links the children, then relinks the groups of this level
     * when the group is sorted on a field other than its group field.
     *
     * @throws TotallerException
     */
    public void sortAndLink()
        throws TotallerException
    {
        // The count stays valid through every pass, since nothing is added or removed until the
        // list is rebuilt. Children are sorted and linked first, even when this level returns
        // early below.
        int count = groupCount();

        // Pass 0: Let the children sort and link first.
        for ( int i = 0; i < count; i++ )
            nodeAt( i ).sortAndLink();

        GroupLevel gs = this;

        // Skip all groups without sorted grouping fields.
        if ( !this.groupSpec.isGroupSorted() ||
            (this.groupSpec.getSortField() == null) ||
            (this.groupSpec.getGroupField() == null) ||
            (this.groupSpec.getSortField() == this.groupSpec.getGroupField()) )
            return;

        // Pass 1: Set the index within the groups collection in which the
        // ChildEntry node appears and mark it as not yet placed.
        for ( int i = 0; i < count; i++ )
        {
            // A negative position marks a node as not yet placed; the final loop looks for such
            // nodes.
            ChildEntry node = nodeAt( i );

            // Allocate the links on demand.
            if ( node.links == null )
                node.links = ChildEntry.Links.create();

            // Store the index of the node.
            node.links.index = i;

            // Mark the node as not yet placed.
            node.links.position = -1;
        }

        int gsi = gs.groupSpec.getSortField().getValueType().getTypeCode();

        // The comparison mode for the value comparator, chosen by the field type.
        int valueType;

        // Type codes not listed use mode 0, as 9 and 10 do.
        switch ( gsi )
        {
            case 9:
            case 10:
                valueType = 0;
                break;

            case 15:
                valueType = 8;
                break;

            case 8:
                valueType = 1;
                break;


            default:
                valueType = 0;
                break;
        }

        // Create the group field ordering comparator.
        Comparator groupValueComparator = getOptions().getGroupComparator();

        com.dranetor.reports.common.value.ValueComparator valueComp = new com.dranetor.reports.common.value.ValueComparator( groupValueComparator, valueType );

        // Sort the group records by the sort comparator
        ValueOrderComparator sortedValueComparator = new ValueOrderComparator( valueComp );
        // nodes is ordered by sort value, as the binary search in assignGroup requires.
        ArrayList nodes = sortedCopy( sortedValueComparator );

        // Pass 2: Set the ChildEntry links to reflect the correct values.
        for ( int i = 0; i < count; i++ )
            assignGroup( (ChildEntry)nodes.get( i ), nodes, valueComp );

        // Pass 3: Collect the nodes that are not owned by another node.
        ArrayList linkedNodeList = new ArrayList();
        // Roots are nodes that no other node claimed. insertSorted puts them back in their
        // original group order.
        for ( int i = 0; i < count; i++ )
        {
            ChildEntry node = (ChildEntry)nodes.get( i );
            if ( (node.links.owner == null) || // Not part of another group
                (node.links.owner == node) ) // linked to self
                insertSorted( linkedNodeList, node );
        }

        // Clear the sort state of the sorted detail columns while the
        // columns of the linked nodes are rebased, then restore it.
        com.dranetor.reports.totaller.layout.GroupSpec spec = gs.groupSpec;
        // While the roots rebase their columns, each sorted detail column takes its position in
        // the spec as its column index and has its sort state cleared. Both are restored
        // afterwards from three index-aligned lists.
        int sortColumnCount = spec.getSpecCount();
        if ( sortColumnCount > 0 )
        {
            ArrayList detailColumns = new ArrayList();
            ArrayList sortSpecs = new ArrayList();
            ArrayList dependencies = new ArrayList();

            // Create an array of all sorted detail columns.
            for ( int i = 0; i < sortColumnCount; i++ )
            {
                SummarySpec s = spec.getSpec( i );
                if ( s.getField().getSortOrder().isSorted() )
                {
                    detailColumns.add( new Integer( i ) );
                    sortSpecs.add( s.getSortState() );
                    // Clear the sort state.
                    s.setSortState( SummarySpec.SortState.NONE );
                    // Remember the column index.
                    dependencies.add( new Integer( s.getColumnIndex() ) );
                    // Use the position in the group as the column index.
                    s.setColumnIndex( i );
                }
            }

            // Rebase the detail columns.
            if ( detailColumns.size() > 0 )
            {
                // For each node in the group list, update any links to the detail columns.
                for ( int i = 0; i < linkedNodeList.size(); i++ )
                ((ChildEntry)linkedNodeList.get( i )).rebaseColumns( detailColumns );
            }

            // Restore the sort state and column index of each detail column.
            int numberOfColumns = detailColumns.size();
            for ( int i = 0; i < numberOfColumns; i++ )
            {
                SummarySpec s = spec.getSpec( (Integer)detailColumns.get( i ) );
                Assert.check( s.getField().getSortOrder().isSorted() );
                s.setSortState( (SummarySpec.SortState)sortSpecs.get( i ) );
                s.setColumnIndex( (Integer)dependencies.get( i ) );
            }
        }

        // Rebuild the group list from the linked nodes.
        groups.clear();

        // -- Check for nested sorted fields
        boolean nested_sorted =
            GroupLevel.hasSortedField( gs.groupSpec );
        // With sorted summary fields, the roots are reordered by the group sorter instead of
        // keeping their original order.
        if ( nested_sorted )
            // -- Sort the linked nodes by the standard grouping keys.
            Collections.sort(
                linkedNodeList,
                (getOptions().getSorter())
                );

        // Pass 3a: Link the nodes into the groups in order.
        int numberOfNodes = linkedNodeList.size();
        for ( int i = 0; i < numberOfNodes; i++ )
        {
            ((ChildEntry)linkedNodeList.get( i )).linkInto( groups, 0, nested_sorted );

        }

        // Place the nodes that were not placed yet, one at a time.
        while ( groups.size() != nodes.size() )
        {
            // Pass 3b: Detach an unplaced node from its owner and link it on its own.
            numberOfNodes = nodes.size();
            // Runs until every node is in groups. Each pass detaches the first unplaced node from
            // its owner, links it as a root, then rechecks the count.
            for ( int i = 0; i < numberOfNodes; i++ )
            {
                // Look for nodes that haven't been placed.
                if ( ((ChildEntry)nodes.get( i )).links.position < 0 )
                {
                    ChildEntry node = (ChildEntry)nodes.get( i );

                    // Detach the node from its owner.
                    Assert.check( node.links.owner != null );
                    // Removed from the owner's linked list so it is not placed a second time
                    // through its owner.
                    node.links.owner.links.linked.remove( node );

                    node.links.owner = null;

                    node.linkInto( groups, 0, nested_sorted );

                    // Break out of for loop and recount the groups.
                    break;
                }
            }
        }
    }

    /**
     * Evaluate a complex formula to generate the values for this group.
     * @param currentRecord The current data for this row.
     * @return StringValue The calculated formula value for this group.
     */
    protected StringValue computeValue( CellRange currentRecord )
        throws TotallerException
    {
        // By default, no computed value is necessary.
        return null;
    }

    /**
     * This comparator is used to order group nodes by the data values.
     */
    static class ValueOrderComparator implements Comparator
    {
        private Comparator comparator = null;

        // Create the comparator with a value comparator.
        public ValueOrderComparator( Comparator comparator )
        {
            this.comparator = comparator;
        }

        /**
         * Both nodes need links allocated. The order is that of their sortValue.
         */
        public int compare( Object fst, Object snd )
        {
            FieldValue a = ((ChildEntry)fst).links.sortValue;
            FieldValue b = ((ChildEntry)snd).links.sortValue;
            return comparator.compare( a, b );
        }
    }

}
