package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidCommandException;
import com.dranetor.reports.common.BorderDefaults;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A ReportCommand which merges the section that follows the given section into the given section.
 */
public class MergeSectionCommand extends SectionCommand
{
    /**
     * String used to identify this command
     */
    private static String commandName = "MergeSectionCommand";
    
    /**
     * Used for logging
     */
    private static Logger logger =
        Logger.getLogger( "com.dranetor.reports.reportdefinition.ReportCommand" + "." + commandName );

    /* Flag which if true indicates that section properties are replaced by this command */
    private boolean updateProperties;

    /* The amount by which the size of the section will increase */
    private int heightDelta;
    /**
     * Offset of the following section, saved by prepareChanges.
     */
    private int nextSectionOffset;

    /* List containing the sub commands which move the objects */
    private List subCommands;
    
    /* Store of the property values of the section before the command is applied */
    private PropertiesStore startSnapshot;

    /* Store of the property values of the section after the command is applied */
    private PropertiesStore endSnapshot;

    //-------------------------------------------------------------------------

    /********************************************************************************
     * Creates a new ReportCommand which merges the following section into the given section.
     *
     * @param reportDocument the ReportDocument to which the command will belong
     * @param section the section into which the following section is merged
     * @param updateProperties flag which if true indicates that section properties are replaced by this command
     * @return ReportCommand - a new ReportCommand which, when executed, merges the sections
     * @exception InvalidCommandException is thrown if the document or the section is null or the section index is out of range
     */
    public static ReportCommand create( ReportDocument reportDocument, ReportSection section, boolean updateProperties )
        throws InvalidCommandException, CrystalException
    {
        if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
            Object[] params = {"section=" +section};
            CommandLogger.logCommand( logger, ReportCommand.DEBUG, commandName, null, true, reportDocument, params );
        }

        // Fail if any parameters are null
        if ((reportDocument == null) || ((section == null) || (section.getIndex() + 1 >= (section.isPaired() ? section.getLayout().getPrimaryCount() : section.getLayout().getSecondaryCount()))))
		{
            // Also thrown when no section follows the given section on its side of the area pair.
            throw new InvalidCommandException();
        }

        // Create the command and prepare the changes
        MergeSectionCommand command = new MergeSectionCommand( reportDocument, section, updateProperties );
        // Preparing here fills the snapshots and move commands that applyChanges relies on.
        command.prepare();

        if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
            CommandLogger.logCommand( logger, ReportCommand.DEBUG, commandName, command, false, reportDocument, null );
        }

        return command;
    }
					
    /**
     * Constructor for this ReportCommand (must pass the commandName)
     *
     * @param reportDocument the ReportDocument to which this command will belong
     * @param section the section which will be modified when this command is applied
     * @param updateProperties flag which if true indicates that section properties are replaced by this command
     */
    private MergeSectionCommand( ReportDocument reportDocument, ReportSection section, boolean updateProperties )
    {
        super( reportDocument, commandName, section );

        // Store variables specific to this command
        this.updateProperties = updateProperties;
        // MIN_VALUE marks the height as not yet captured; applyChanges asserts it was set by
        // prepareChanges.
        this.heightDelta = Integer.MIN_VALUE;
        this.nextSectionOffset = Integer.MIN_VALUE;
        this.subCommands = new ArrayList(  );
    }

    /*********************************************************************************
     * Stores the section states and prepares the commands which move the objects
     *
     * @exception CrystalException is thrown if there are any errors in preparing the changes
     */
    protected void prepareChanges() throws CrystalException
    {
		if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
			CommandLogger.logPrepare( logger, ReportCommand.DEBUG, commandName, this, true, getDocument() );
		}

		// Get the section that is the target of this command
		ReportSection section = getSection();
	
		// Keep a store of properties for the section (so that the changes can be applied and reverted)
		this.startSnapshot = new PropertiesStore();
		this.endSnapshot = new PropertiesStore();
	
		// Save the initial property values of the current section
		SectionProperties pp = section.getSectionProperties();
		// The start snapshot holds this section's own properties for revert; the end snapshot
		// holds the next section's properties, used when updateProperties is set.
		startSnapshot.storeProperties( pp, getPropertyName() );

		// Store the height of the section that exists below the current one
		SectionLayout sl = section.getLayout();
		// A paired section merges with the next primary object, otherwise with the next secondary
		// one.
		ReportSection nextSection = section.isPaired() ? sl.getPrimaryObject( section.getIndex() + 1 )
														: sl.getSecondaryObject( section.getIndex() + 1 );
		this.heightDelta = nextSection.getHeight();
	
		// Save the next section's offset
		this.nextSectionOffset = nextSection.getOffset();

		// Save the property values of the next section
		pp = nextSection.getSectionProperties();
		endSnapshot.storeProperties( pp, getPropertyName() );
	
		// Populate an ObjectSet with all the objects whose position is to change
		ObjectSet setObjects = this.getReportModel().getObjectsInSection( section );
		// Objects of the next section come first, then the rest of this section's objects; the
		// remove keeps an object from being listed twice.
		ObjectSet its = new ObjectSet();
		int objectCount = nextSection.getObjectCount();
		for	(int objectIndex = 0; objectIndex < objectCount; objectIndex++)
		{
			ReportObject ro = nextSection.getObject( objectIndex );
			if (setObjects.contains( ro )) setObjects.remove( ro );
			its.add( ro );
		}
		its.addAll( setObjects );
	
		// Create a move command for each object; objects of the next section are shifted by this section's height
		for (ReportObject object : (Iterable<ReportObject>) its)
		{
			ReportSection rs = object.getSection();
			BorderDefaults position = object.getPosition();
			// Objects of the next section shift by this section's height: with a height of 720, an
			// offset of 100 becomes 820.
			if (rs == nextSection)
			{
				rs = section;
				position = position.withOffset( section.getHeight() );
			}
			BorderDefaults position2;
			ReportSection rsContainer;
			if (object.isBoundToData())
			{
				// Data-bound objects must be DrawingObjects; their second position and area shift
				// the same way when they lie in the next section.
				com.dranetor.reports.common.CommonUtil.Assert.check(object instanceof DrawingObject);
				position2 = ( (DrawingObject) object ).getPosition2();
				rsContainer = ( (DrawingObject) object ).getArea();
				if (rsContainer == nextSection)
				{
					position2 = position2.withOffset( section.getHeight() );
					rsContainer = section;
				}
			}
			else
			{
				position2 = BorderDefaults.DEFAULT;
				rsContainer = section;
			}
			ReportCommand command  = MoveObjectCommand.create( this.getDocument(), object, rs, position, rsContainer, position2 ); 
			this.subCommands.add( command );
		}
		
		if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
			CommandLogger.logPrepare( logger, ReportCommand.DEBUG, commandName, this, false, getDocument() );
		}
    }

    /*********************************************************************************
     * Merges the following section into the given section
     *
     * @exception CrystalException is thrown if there are any errors in applying the changes
     */
    protected void applyChanges() throws CrystalException
    {
		if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
			CommandLogger.logApply( logger, ReportCommand.DEBUG, commandName, this, true, getDocument() );
		}

		// Get the report model that is the target of this command
		ReportDefinition rm = this.getReportModel();
		// Fails unless prepareChanges has run.
		com.dranetor.reports.common.CommonUtil.Assert.check( (this.heightDelta != Integer.MIN_VALUE) && ( this.startSnapshot != null ) && ( this.endSnapshot != null ));

		// Get the section that is the target of this command
		ReportSection section = this.getSection();

		// Apply the new section properties to the current section (if desired)
		if (updateProperties)
		{
			section.setProperties( (SectionProperties) this.endSnapshot.loadProperties( rm, this.getPropertyName() ) );
		}

		// Get the next section
		SectionLayout sl = section.getLayout();
		ReportSection nextSection = section.isPaired() ? sl.getPrimaryObject( section.getIndex() + 1 )
														: sl.getSecondaryObject( section.getIndex() + 1 );
		// The old height is captured before growing: 720 plus a delta of 360 gives 1080, and a
		// slot at 50 in the next section moves to 770.
		int oldHeight = section.getHeight();
		// merge this section's height
		section.setHeight( oldHeight + this.heightDelta );
		section.getHeight();

		// Prepare the commands that move the objects to the current section
		int commandCount = this.subCommands.size();
		// Sub commands are prepared only after the height has grown, so the section already has
		// its merged height.
		for	(int commandIndex = (commandCount - 1); commandIndex >= 0; commandIndex--)
		{
			ReportCommand c = (ReportCommand) this.subCommands.get( commandIndex );
			c.prepareChanges();
		}

        // now move over the objects from nextSection
		SectionSlots.ObjectCollection nc = section.getObjectCollection();
		SectionSlots.ObjectCollection oc = nextSection.getObjectCollection();
		// This section gets a collection only when the next section has objects to hand over.
		if (nc == null && oc != null)
		{
			nc =  new SectionSlots.ObjectCollection( section );
			section.setObjectCollection( nc );
		}
		if ( nc != null && oc != null)
		{
			for (int i = oc.size() - 1;i >= 0; i--)
			{
				ObjectSlot os = oc.getSlot(i);
				os.setOffset(os.getOffset() + oldHeight);
				os.setCollection(nc);
				oc.setSlot(os);
				nc.addSlot(os);
			}
		}

		// Complete the moving of the objects
		for (int commandIndex = (commandCount - 1); commandIndex >= 0; commandIndex--)
		{
			ReportCommand c = (ReportCommand) this.subCommands.get( commandIndex );
			c.applyChanges();
		}
		
		// The emptied next section is replaced only after every object has moved.
		rm.replaceSection(nextSection, true);

		rm.finishChanges();
	
		if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
        {
			CommandLogger.logApply( logger, ReportCommand.DEBUG, commandName, this, false, getDocument() );
        }
	}

	/** This command always requires a section */
	public boolean requiresSection()
	{
		return true;
	}

	/*********************************************************************************
	 * Reverts the merge by recreating the following section
	 *
	 * @exception CrystalException is thrown if there are any errors in reversing the changes
	 */
	protected void revertChanges() throws CrystalException
	{
		if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
			CommandLogger.logRevert( logger, ReportCommand.DEBUG, commandName, this, true, getDocument() );
		}

		// Get the section that is the target of this command
		ReportSection section = this.getSection();
	
		// Get the report model that is the target of this command
		ReportDefinition rm = this.getReportModel();
		
		// Restore the old section properties of the current section (if desired)
		if (updateProperties)
		{
			section.setProperties( (SectionProperties) startSnapshot.loadProperties( rm, this.getPropertyName() ) );
		}

		// reverse the process of apply by creating a new section - set the properties and contents.
		SectionLayout sl = section.getLayout();
		// The next section is rebuilt at the following index with the properties saved from it
		// before the merge.
		ReportSection nextSection = sl.createObject(section.isPaired(), section.getIndex() + 1);
		nextSection.setProperties( (SectionProperties) endSnapshot.loadProperties( rm, this.getPropertyName() ) );

		// Undoes the merged height: 1080 minus 360 restores 720.
		int delta = section.getHeight() - this.heightDelta;
		section.setHeight(delta);

		rm.removeSection( nextSection );

		// move the objects below the restored height back to nextSection
		SectionSlots.ObjectCollection oc = section.getObjectCollection();
		if (oc != null)
		{
			SectionSlots.ObjectCollection nc = nextSection.getObjectCollection();
			if (nc == null)
			{
				nc =  new SectionSlots.ObjectCollection( nextSection );
				nextSection.setObjectCollection( nc );
			}
			for (int i = oc.size() - 1;i >= 0; i--)
			{
				ObjectSlot os = oc.getSlot(i);
				// Slots at or past the restored height go back to the next section: with 720, a
				// slot at 770 returns to 50.
				if (os.getOffset() >= delta)
				{
					os.setOffset(os.getOffset() - delta);
					os.setCollection(nc);
					oc.setSlot(os);
					nc.addSlot(os);
				}
			}
		}

		// Revert the commands that move the objects
		for
		(
			java.util.Iterator it = this.subCommands.iterator();
			it.hasNext();
		)
		{
			// Sub commands are reverted in list order, the reverse of the order in which they were
			// applied.
			ReportCommand command = ( (ReportCommand) it.next() );
			command.revertChanges();
		}
	
		rm.finishChanges();
	
		if ( logger.isEnabledFor( ReportCommand.DEBUG ) ) 
		{
			CommandLogger.logRevert( logger, ReportCommand.DEBUG, commandName, this, false, getDocument() );
		}
	}
}
