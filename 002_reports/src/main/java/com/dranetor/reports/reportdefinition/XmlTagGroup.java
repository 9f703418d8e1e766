/*
 * A named, ordered group of XmlTag entries with an active flag and a persistent flag. Tags are
 * keyed by name: addOrReplace, removeItem and indexOfItem all find entries with a linear,
 * first-match search. resolveLinks binds each tag that is still pending to the first field object
 * with that field name in the report's sections. There are two storage forms. writeXml and readXml
 * use framed records and leave out the content unless the group is both named and persistent.
 * write and read, also reached through save and load, store every member in a flat sequence.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlTagGroup implements Cloneable {
   protected String name = "";
   protected List items = new ArrayList();
   protected boolean active = false;
   protected boolean persistent = false;

   public Object clone() throws CloneNotSupportedException {
      XmlTagGroup copy = (XmlTagGroup)super.clone();
      // The copy gets its own list of cloned tags, so changes to the copy's list or tags leave
      // this group alone. The loop body fetches each tag and the update clause adds its clone,
      // which keeps the order.
      copy.items = new ArrayList();

      XmlTag tag;
      for(Iterator iterator = this.items.iterator(); iterator.hasNext(); copy.items.add(tag.clone())) {
         tag = (XmlTag)iterator.next();
      }

      return copy;
   }

   public boolean equals(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof XmlTagGroup)) {
         return false;
      } else {
         XmlTagGroup group = (XmlTagGroup)other;
         // persistent takes no part in equality. Tags must match pairwise in the same order, so
         // the same tags in a different order make the groups unequal.
         if (this.active == group.active && this.name.equals(group.name)) {
            if (this.items.size() != group.items.size()) {
               return false;
            } else {
               for(int i = 0; i < this.items.size(); ++i) {
                  XmlTag tag = (XmlTag)this.items.get(i);
                  if (!tag.equals((XmlTag)group.items.get(i))) {
                     return false;
                  }
               }

               return true;
            }
         } else {
            return false;
         }
      }
   }

   public int hashCode() {
      int hash = 23;
      // Combines active, name and each tag, in list order, with multiplier 37; a null name or tag
      // counts as 0.
      hash = 37 * hash + (this.active ? 0 : 1);
      hash = 37 * hash + (this.name == null ? 0 : this.name.hashCode());

      for(int i = 0; i < this.items.size(); ++i) {
         XmlTag tag = (XmlTag)this.items.get(i);
         hash = 37 * hash + (tag == null ? 0 : tag.hashCode());
      }

      return hash;
   }

   boolean isActive() {
      return this.active;
   }

   void setActive(boolean active) {
      this.active = active;
   }

   void setPersistent(boolean persistent) {
      this.persistent = persistent;
   }

   String getName() {
      return this.name;
   }

   void setName(String name) {
      this.name = name;
   }

   List getItems() {
      // Returns the live list, so changes made through it change the group.
      return this.items;
   }

   void addAllItems(List list) {
      this.items.addAll(list);
   }

   XmlTag getItem(int index) {
      return (XmlTag)this.items.get(index);
   }

   int indexOfItem(String tagName) {
      for(int i = 0; i < this.items.size(); ++i) {
         // A null tagName throws NullPointerException here when the group has any items; with no
         // items, -1 comes back.
         if (tagName.equals(((XmlTag)this.items.get(i)).getName())) {
            return i;
         }
      }

      return -1;
   }

   int getItemCount() {
      return this.items.size();
   }

   void reset() {
      this.name = "";
      this.active = false;
      this.items.clear();
   }

   boolean addOrReplace(XmlTag tag) {
      // Returns true when the list changed. A new name is appended; a same-named tag that is not
      // equal replaces the old one in place; an equal tag leaves the list as it is and returns
      // false. For example, with tags A and B, adding a changed A replaces index 0 and keeps B
      // second.
      int index = this.indexOfItem(tag.getName());
      if (index == -1) {
         this.items.add(tag);
         return true;
      } else if (!tag.equals(this.items.get(index))) {
         this.items.set(index, tag);
         return true;
      } else {
         return false;
      }
   }

   boolean removeItem(XmlTag tag) {
      // Matches by name only, so any tag with the same name removes the stored one, even when the
      // two are not equal.
      int index = this.indexOfItem(tag.getName());
      if (index == -1) {
         return false;
      } else {
         this.items.remove(index);
         return true;
      }
   }

   void clearItems() {
      this.items.clear();
   }

   void resolveLinks(ReportDefinition definition) {
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         XmlTag tag = (XmlTag)iterator.next();
         // Only pending tags are looked at. A tag that finds no field is marked notFound, and
         // later calls skip it because it is no longer pending.
         if (tag.getLinkState() == LinkState.pending) {
            String fieldName = tag.getFieldName();
            ReportObject field = this.findField(definition, fieldName);
            if (field != null) {
               tag.setField(field);
            } else {
               tag.setLinkState(LinkState.notFound);
            }
         }
      }

   }

   protected ReportObject findField(ReportDefinition definition, String fieldName) {
      // Scans sections in index order and the objects within each section in order. It returns the
      // first field object whose definition is named fieldName, or null when none matches.
      int sectionCount = definition.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         ReportSection section = definition.getSection(i);
         int objectCount = section.getObjectCount();

         for(int j = 0; j < objectCount; ++j) {
            ReportObject object = section.getObject(j);
            if (object.isFieldObject()) {
               FieldObject field = (FieldObject)object;
               if (fieldName.equals(field.getFieldDefinition().getName())) {
                  return field;
               }
            }
         }
      }

      return null;
   }

   void writeXml(ObjectWriter writer) throws ReportException, SerializationException {
      // Only a named, persistent group writes its content. Any other group writes an empty record,
      // which readXml recognizes by its zero remaining size.
      if (this.name != null && this.name.length() != 0 && this.persistent) {
         writer.startRecord(337, 1792, 2);
         writer.writeString(this.name);
         // readXml reads this zero byte and drops it.
         writer.writeByte(0);
         writer.writeBoolean(this.active);
         writer.writeShort(this.getItemCount());
         writer.endRecord();
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            XmlTag tag = (XmlTag)iterator.next();
            tag.writeXml(writer);
         }

         writer.startRecord(338, 1792, 0);
         writer.endRecord();
      } else {
         writer.startRecord(337, 1792, 0);
         writer.endRecord();
      }
   }

   void readXml(RecordReader reader) throws ReportException, SerializationException {
      reader.startRecord(337, 1792, 101);
      int index = 0;
      // An empty record leaves name, active, items and persistent as they were.
      if (reader.getRemainingSize() == 0) {
         reader.endRecord();
      } else {
         this.name = reader.readString();
         if (this.name != null && this.name.length() > 0) {
            // A non-empty name marks the group persistent, matching the condition under which
            // writeXml writes content. persistent is never cleared here.
            this.persistent = true;
         }

         reader.readByte();
         this.active = reader.readBoolean();
         int count = reader.readShort();
         reader.endRecord();

         for(int i = 0; i < count; ++i) {
            // addOrReplace returns false only when an equal tag with the same name is already
            // present, so a record that repeats a tag makes the load throw.
            if (!this.addOrReplace(XmlTag.readXml(reader))) {
               throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingXmlTag");
            }
         }

         reader.startRecord(338, 1792, 101);
         reader.endRecord();
      }
   }

   void write(ObjectWriter writer) throws ReportException, SerializationException {
      writer.writeString(this.name);
      writer.writeBoolean(this.active);
      writer.writeShort(this.getItemCount());
      Iterator iterator = this.getItems().iterator();

      while(iterator.hasNext()) {
         XmlTag tag = (XmlTag)iterator.next();
         tag.write(writer);
      }

      // In this form persistent comes last, after the tags, and read takes it from the same
      // position.
      writer.writeBoolean(this.persistent);
   }

   void read(RecordReader reader) throws ReportException, SerializationException {
      this.name = reader.readString();
      this.active = reader.readBoolean();
      // The tags read are appended to any the group already holds instead of replacing them, and
      // unlike readXml no duplicate check is made.
      ArrayList list = new ArrayList();
      int count = reader.readShort();

      for(int i = 0; i < count; ++i) {
         XmlTag tag = new XmlTag();
         tag.read(reader);
         list.add(tag);
      }

      this.addAllItems(list);
      this.persistent = reader.readBoolean();
   }

   // The names callers use for the members above.

   String getTagName() {
      return this.getName();
   }

   void setTagName(String name) {
      this.setName(name);
   }

   /** Drops the tags; the group keeps its name. */
   void clear() {
      this.clearItems();
   }

   /** A group in use by the current export. */
   void setMapped(boolean mapped) {
      this.setActive(mapped);
   }

   /** The object's formatting is kept as a tag of its own. */
   void setFormatAsTag(boolean formatAsTag) {
      this.setPersistent(formatAsTag);
   }

   void save(ObjectWriter writer) throws ReportException, SerializationException {
      this.write(writer);
   }

   void load(RecordReader reader) throws ReportException, SerializationException {
      this.read(reader);
   }
}
