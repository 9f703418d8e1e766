package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The grids of object slots a report keeps (ReportDefinition.gridRefs).
 */
public class ObjectSlotGrid
{
	/** The report's object slots in stored order; ReportDefinition finds a slot's index in it. */
	static class SlotTable
	{
		private final List slots = new ArrayList();

		int getSlotCount()
		{
			return slots.size();
		}

		ObjectSlot getSlot(int index)
		{
			return (ObjectSlot)slots.get(index);
		}

		/** The slot count, then per slot the area that holds it and its row there (-1, -1: no area has it). */
		void write(ObjectWriter writer, ReportDefinition definition) throws SerializationException
		{
			writer.writeInt(slots.size());
			for (int i = 0; i < slots.size(); i++)
			{
				int area = -1;
				int row = -1;
				for (int a = 0; a < definition.getAreaCount() && row < 0; a++)
				{
					row = definition.getArea(a).indexOfSlot((ObjectList)slots.get(i));
					area = row < 0 ? -1 : a;
				}
				writer.writeInt(area);
				writer.writeInt(row);
			}
		}

		/** Reads what write stored; the report's areas are read already, so each slot is found at its area and row. */
		static SlotTable read(RecordReader reader, ReportDefinition definition) throws SerializationException
		{
			SlotTable table = new SlotTable();
			int count = reader.readInt();
			for (int i = 0; i < count; i++)
			{
				int area = reader.readInt();
				int row = reader.readInt();
				table.slots.add(area < 0 ? null : definition.getArea(area).getSlotAt(row));
			}
			return table;
		}
	}
}
