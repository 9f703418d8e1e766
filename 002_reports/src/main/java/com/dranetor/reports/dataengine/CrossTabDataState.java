/*
 * Holds one DataSourceParameters node per report document, covering an owner document and each of
 * its sub-documents, together with an enabled flag and a serial number. rebuild brings the nodes
 * in line with the owner's current sub-documents and passes merged parameter values to each
 * document's parameter provider. isValid and validate check that every document has a valid node.
 * write and readBody use a header record 59, then the nodes, then an empty record 60. Reading
 * raises the shared serial counter so that later instances are numbered above any serial loaded.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.KeyedList;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.ObjectKind2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Iterator;

class CrossTabDataState
{
    private ReportDocument owner = null;

    /**
     * Nodes are looked up by their ReportDocument through findByKey; addNode and rebuild keep at
     * most one node per document.
     */
    private KeyedList nodes = new KeyedList();

    private int serial = 0;
    /**
     * A static counter shared by every instance; the constructor and readBody update it only
     * inside a lock on the class.
     */
    static int nextSerial = 0;
    private boolean enabled = false;

    /**
     * Takes the next serial under a class-wide lock, so concurrent constructions get distinct
     * numbers.
     */
    private CrossTabDataState()
    {
        synchronized (getClass()) {
            this.serial = (nextSerial++);
        }
    }

    private CrossTabDataState(ReportDocument rootDoc) {
        this();

        this.owner = rootDoc;
    }

    /**
     * The copy gets a new serial and the same owner, and receives a fresh DataSourceParameters
     * copy of each source node in the source order.
     */
    public CrossTabDataState(CrossTabDataState src) {
        this(src.owner);

        this.enabled = src.enabled;

        for (Iterator i = src.nodes.iterator(); i.hasNext(); ) {
            DataSourceParameters nodeSrc = (DataSourceParameters)i.next();
            DataSourceParameters nodeClone = new DataSourceParameters(nodeSrc);
            this.nodes.add(nodeClone);
        }
    }

    /**
     * rebuild fills the empty node list with one node for the owner and one for each sub-document.
     */
    public static CrossTabDataState create(ReportDocument rootDoc)
    {
        CrossTabDataState cts = new CrossTabDataState(rootDoc);
        cts.rebuild();
        return cts;
    }

    /**
     * The serial is ignored. Owners are compared by identity, and nodes are matched by document
     * rather than by position, so the same nodes in a different order still compare equal.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CrossTabDataState)) {
            return false;
        }
        CrossTabDataState right = (CrossTabDataState)obj;

        if (this.enabled != right.enabled) {
            return false;
        }
        if (this.owner != right.owner) {
            return false;
        }

        int count = this.nodes.size();
        if (count != right.nodes.size()) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            DataSourceParameters params = (DataSourceParameters)this.nodes.get(i);
            DataSourceParameters rightParams = right.findNode(params.getDefinition());
            if (rightParams == null) {
                return false;
            }

            if (!params.equals(rightParams)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int val = 17;
        val = 37 * val + this.owner.hashCode();
        val = 37 * val + this.nodes.hashCode();
        // An enabled state contributes 0 and a disabled one contributes 1, after the 17/37 mixing
        // of the owner's and the node list's hash codes.
        val = 37 * val + (this.enabled ? 0 : 1);
        return val;
    }

    /**
     * Copies the owner and the enabled flag and appends copies of the source nodes. Nodes already
     * present are not cleared, and this instance keeps its own serial.
     */
    void copyFrom(CrossTabDataState src) {
        this.owner = src.owner;

        this.enabled = src.enabled;

        for (Iterator i = src.nodes.iterator(); i.hasNext(); ) {
            DataSourceParameters nodeSrc = (DataSourceParameters)i.next();
            DataSourceParameters nodeClone = new DataSourceParameters(nodeSrc);
            this.nodes.add(nodeClone);
        }
    }

    ReportDocument getOwner() {
        return this.owner;
    }

    DataSourceParameters findNode(ReportDocument rptDoc)
    {
        return (DataSourceParameters)this.nodes.findByKey(rptDoc);
    }

    /** The parameters of the document's node. */
    DataSourceParameters getParameterContext(ReportDocument rptDoc) {
        return findNode(rptDoc);
    }

    /** @throws ParameterValuesRequiredException when a node still lacks parameter values */
    void validate() throws ParameterValuesRequiredException {
        if (!isValid()) {
            throw new ParameterValuesRequiredException();
        }
    }

    /** An alert state: one of its nodes reads through named (alert) parameters. */
    boolean isAlert() {
        for (int i = 0; i < getNodeCount(); i++) {
            if (getNode(i).needsNamedParameters()) {
                return true;
            }
        }
        return false;
    }

    int getNodeCount() {
        return this.nodes.size();
    }

    DataSourceParameters getNode(int index) {
        return (DataSourceParameters)this.nodes.get(index);
    }

    /**
     * Stores a copy, so later changes to the caller's object do not reach this state. Any existing
     * node for the same document is removed first.
     */
    void addNode(DataSourceParameters qps) {
        DataSourceParameters qpsClone = new DataSourceParameters(qps);

        this.removeNode(qps.getDefinition());
        this.nodes.add(qpsClone);
    }

    void removeNode(ReportDocument rptDoc) {
        DataSourceParameters qps = (DataSourceParameters)this.nodes.findByKey(rptDoc);
        if (qps != null)
            this.nodes.remove(qps);
    }

    /**
     * Valid only when there are exactly sub-document count + 1 nodes; an owner with 2
     * sub-documents needs 3. There must be one node for the owner and one for each sub-document,
     * and each must pass isValid against the owner's hasQuery.
     */
    boolean isValid()
    {
        int dbTableCount = this.owner.getSubDocumentCount();

        if (getNodeCount() != dbTableCount + 1) {
            return false;
        }

        DataSourceParameters qps = this.findNode(this.owner);
        if (qps == null) {
            return false;
        }

        boolean hasQuery = this.owner.hasQuery();
        if (!qps.isValid(hasQuery)) {
            return false;
        }

        for (int i = 0; i < dbTableCount; i++) {
            qps = this.findNode(this.owner.getSubDocument(i));
            if (qps == null) {
                return false;
            }
            if (!qps.isValid(hasQuery)) {
                return false;
            }

        }

        return true;
    }

    void rebuild()
    {
        int i;
        // Drop nodes whose document is neither the owner nor one of its sub-documents.
        for (i = this.nodes.size() - 1; i >= 0; i--) {
            ReportDocument rptDoc = ((DataSourceParameters)this.nodes.get(i)).getDefinition();
            if (rptDoc != this.owner)
            {
                boolean found = false;

                int dbTableCount = this.owner.getSubDocumentCount();
                for (int j = 0; j < dbTableCount; j++) {
                    if (rptDoc == this.owner.getSubDocument(j)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    this.nodes.remove(i);
                }
            }
        }

        // Any missing node is created with a null second argument; mergeWithDefinition below then
        // fills it from its document.
        if (findNode(this.owner) == null) {
            DataSourceParameters qps = new DataSourceParameters(this.owner, null);
            this.nodes.add(qps);
        }

        int dbTableCount = this.owner.getSubDocumentCount();
        for (i = 0; i < dbTableCount; i++) {
            ReportDocument rptDoc = this.owner.getSubDocument(i);
            if (findNode(rptDoc) == null) {
                DataSourceParameters qps = new DataSourceParameters(rptDoc, null);
                this.nodes.add(qps);
            }
        }

        // One list is reused for every node. mergeWithDefinition fills it, setValues hands it to
        // that node's document provider, and clear() empties it before the next node.
        ArrayList valueManagers = new ArrayList();

        boolean hasQuery = this.owner.hasQuery();
        int valueManagerCount = this.nodes.size();
        for (int j = 0; j < valueManagerCount; j++) {
            DataSourceParameters qps = (DataSourceParameters)this.nodes.get(j);
            qps.mergeWithDefinition(hasQuery, valueManagers, null);
            // The cast requires every document's parameter provider to be a
            // ParameterValueProvider.
            ParameterValueProvider pvp = (ParameterValueProvider)qps.getDefinition().getDocumentProvider().getParameterProvider();

            pvp.setValues(valueManagers);
            valueManagers.clear();
        }
    }

    int getSerial() {
        return this.serial;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same test as isAlert, except that this first asserts the node list is not empty.
     */
    boolean hasMarkedNode()
    {
        Assert.check(!this.nodes.isEmpty());
        for (Iterator iter = this.nodes.iterator(); iter.hasNext(); ) {
            DataSourceParameters qps = (DataSourceParameters)iter.next();
            if (qps.needsNamedParameters()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller must ensure a marked node exists. Only when the owner has a query is its node
     * flagged with names dirty; that node is looked up without a null check.
     */
    void applyStates() {
        Assert.check(hasMarkedNode());

        if (this.owner.hasQuery()) {
            DataSourceParameters qps = this.findNode(this.owner);
            qps.setNamesDirty(true);
        }
    }

    /**
     * Header record 59 carries the serial, a same-document flag, the owner's name when it differs
     * from the view's document, the node count and the enabled flag. Then each node is written,
     * then an empty record 60.
     */
    void write(ObjectWriter outStream, ReportDefinitionView rdView)
        throws ReportException, SerializationException
    {
        outStream.beginRecord(59, ObjectKind2.DATA_STATE.getCode(), 1);
        outStream.writeInt(this.serial);

        ReportDocument newOwner = rdView.getReportDocument();
        // Identity comparison: when the owner is not the view's own document, its name is written
        // so that readBody can find it with findSubDocument.
        boolean sameDocument = this.owner == newOwner;

        outStream.writeBoolean(sameDocument);
        if (!sameDocument) {
            outStream.writeString(this.owner.getDocumentName());
        }

        int valueManagerCount = this.nodes.size();
        outStream.writeInt(valueManagerCount);
        outStream.writeBoolean(this.enabled);

        outStream.endRecord();

        for (Iterator iter = this.nodes.iterator(); iter.hasNext(); ) {
            DataSourceParameters qps = (DataSourceParameters)iter.next();
            qps.write(outStream, rdView);
        }

        outStream.beginRecord(60, ObjectKind2.DATA_STATE.getCode(), 0);
        outStream.endRecord();
    }

    /**
     * The private constructor takes a fresh serial, which readBody then overwrites with the stored
     * one.
     */
    public static CrossTabDataState read(RecordReader in, ReportDefinitionView rdView)
        throws ReportException, SerializationException
    {
        CrossTabDataState cts = new CrossTabDataState();
        cts.readBody(in, rdView);
        return cts;
    }

    private void readBody(RecordReader in, ReportDefinitionView rdView)
        throws ReportException, SerializationException
    {
        in.expectRecord(59, ObjectKind2.DATA_STATE.getCode(), 59);
        this.serial = in.readInt();
        // Keep serials of later instances above any serial read back.
        synchronized (getClass()) {
            // For example, reading serial 41 while nextSerial is 10 raises nextSerial to 42;
            // reading 5 leaves it at 10.
            if (nextSerial < this.serial + 1) {
                nextSerial = this.serial + 1;
            }
        }

        boolean sameDocument = in.readBoolean();
        ReportDocument newOwner = rdView.getReportDocument();
        if (sameDocument) {
            this.owner = newOwner;
        }
        else {
            this.owner = newOwner.findSubDocument(in.readString());

            Assert.check(this.owner != null);
        }

        int valueManagerCount = in.readInt();

        // The enabled flag is optional, so shorter records leave it false.
        if (in.bytesRemaining() > 0) {
            this.enabled = in.readBoolean();
        }

        in.endRecord();

        for (int i = 0; i < valueManagerCount; i++) {
            DataSourceParameters qps = DataSourceParameters.load(in, rdView);
            this.nodes.add(qps);
        }

        // hasMarkedNode asserts the list is not empty, so a record with a node count of zero
        // reaches that assertion.
        if (hasMarkedNode()) {
            applyStates();
        }

        in.expectRecord(60, ObjectKind2.DATA_STATE.getCode(), 60);
        in.endRecord();
    }
}
