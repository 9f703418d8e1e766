/*
 * Checks what a client document's report source hands back: report info, and parameter values set
 * either through the client or through prompting. The first test compares the page size of the
 * saved report, and the current value of a parameter set through the client, with the report info.
 * The second test adds a Region parameter with two default values through the engine. It then sets
 * the value twice: first by resolving a prompting result, then by a round of starting and
 * processing prompting. After each step it reads the server's value back through fresh prompting
 * info. Each test closes its document in a finally block.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.AdvancedReportSource;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportInfo;
import com.dranetor.sdk.prompting.IPromptingFeedback;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraint;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.torvevia.reports.sdk.chart.ParameterFieldManager;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Report info, and parameter values a caller gives or prompts for, through a client document and the report source. */
public class ReportInfoJobsTest
{
    /**
     * A fresh folder per test holds info.rpt or prompt.rpt.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The request context of a caller that sends no report state. */
    static final IRequestContext NO_STATE = new IRequestContext() {
        // All three accessors return null, so the report source gets no report state, subreport
        // context or totaller node from the caller.
        public IReportStateInfo getReportStateInfo()
        {
            return null;
        }

        public ISubreportRequestContext getSubreportRequestContext()
        {
            return null;
        }

        public ITotallerNodeID getTotallerNodeID()
        {
            return null;
        }
    };

    @Test
    public void reportInfoHoldsThePageSizeAndTheParameterValueGiven() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        // The page size is read from the engine's definition before saving, and it is the
        // reference that the report info must match.
        TwipSize page = report.getReportDefinition().getPageSize();
        String path = new File(folder.getRoot(), "info.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            ParameterField parameter = new ParameterField();
            parameter.setName("Region");
            parameter.setType(FieldValueType.stringField);
            parameter.setParameterType(ParameterFieldType.reportParameter);
            parameter.setReportName("");
            parameter.setAllowCustomCurrentValues(true);
            // The parameter is added with an empty report name, which marks the main report, and
            // with custom current values allowed; North is then set through the same controller by
            // that empty name.
            document.getDataDefController().getParameterFieldController().add(parameter);
            document.getDataDefController().getParameterFieldController().setCurrentValue("", "Region", "North");

            // The report info is requested with no caller state, so the value checked below is the
            // one set through the client just before.
            ReportInfo info = document.getReportSource().getReportInfo(NO_STATE);
            assertEquals(page.getWidth(), info.getPageWidth());
            assertEquals(page.getHeight(), info.getPageHeight());
            // Exactly one parameter field is expected: the Region parameter added above.
            assertEquals(1, info.getReportStateInfo().getParameterFields().size());
            IParameterField region = (IParameterField) info.getReportStateInfo().getParameterFields().get(0);
            assertEquals("Region", region.getName());
            assertEquals("North", ((ParameterFieldDiscreteValue) region.getCurrentValues().get(0)).getValue());
        }
        finally
        {
            document.close();
        }
    }

    @Test
    public void promptedValueBecomesTheParameterValue() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ParameterField region = new ParameterField();
        region.setName("Region");
        region.setType(FieldValueType.stringField);
        // North and South become default values, the choices a prompt offers.
        for (String each : new String[] { "North", "South" })
        {
            ParameterFieldDiscreteValue choice = new ParameterFieldDiscreteValue();
            choice.setValue(each);
            region.getDefaultValues().add(choice);
        }
        // The parameter goes in through ParameterFieldManager as an add request, with -1 passed as
        // its position.
        AddObjectRequest add = new AddObjectRequest();
        add.setReqObject(region);
        add.setPosition(-1);
        ParameterFieldManager.create(report).addParameter(add, null);
        String path = new File(folder.getRoot(), "prompt.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            IReportSource source = document.getReportSource();
            // The Units entry of the prompting info holds the prompting units, and find with an
            // empty name picks the main report's unit, whose Region constraint is read here.
            IPromptingUnits units = (IPromptingUnits) source.getParamPromptingInfo(null).get("Units");
            IPromptingUnitPromptConstraint prompt = units.find("", null).getConstraint().getPromptConstraints().find("Region");
            // Before any prompting, Region has no current value even though it has two defaults.
            assertEquals(0, prompt.getCurrentValues().size());

            ParameterFieldDiscreteValue north = new ParameterFieldDiscreteValue();
            north.setValue("North");
            Values values = new Values();
            values.add(north);
            prompt.setCurrentValues(values);
            // Resolving the edited units with an empty request info writes North into the server's
            // parameter.
            source.resolveParamPromptingResult(new PromptingRequestInfo(), units);
            // the server's parameter now holds the value: the next prompting info shows it
            units = (IPromptingUnits) source.getParamPromptingInfo(null).get("Units");
            Values prompted = (Values) units.find("", null).getConstraint().getPromptConstraints().find("Region").getCurrentValues();
            assertEquals(1, prompted.size());
            assertEquals("North", ((ParameterFieldDiscreteValue) prompted.get(0)).getValue());

            // prompting started for the main report's unit answers its prompts as the server holds them
            AdvancedReportSource prompting = (AdvancedReportSource) source;
            // Starting prompting from the units just read yields one unit, for the main report.
            IPromptingUnits started = (IPromptingUnits) prompting.startPrompting(units, null, null);
            assertEquals(1, started.size());
            prompt = started.find("", null).getConstraint().getPromptConstraints().find("Region");
            assertEquals("North", ((ParameterFieldDiscreteValue) ((Values) prompt.getCurrentValues()).get(0)).getValue());
            // the caller's feedback (the units with South chosen) gives the parameter its value
            ParameterFieldDiscreteValue south = new ParameterFieldDiscreteValue();
            south.setValue("South");
            values = new Values();
            values.add(south);
            prompt.setCurrentValues(values);
            // The started units are passed back as the feedback, which the cast shows they also
            // are, and processing returns units that hold the resolved values.
            IPromptingUnits processed = (IPromptingUnits) prompting.processPrompting((IPromptingFeedback) started);
            prompted = (Values) processed.find("", null).getConstraint().getPromptConstraints().find("Region").getCurrentValues();
            assertEquals("South", ((ParameterFieldDiscreteValue) prompted.get(0)).getValue());
            // Fresh prompting info confirms that South reached the server and is not only in the
            // returned units.
            units = (IPromptingUnits) source.getParamPromptingInfo(null).get("Units");
            prompted = (Values) units.find("", null).getConstraint().getPromptConstraints().find("Region").getCurrentValues();
            assertEquals("South", ((ParameterFieldDiscreteValue) prompted.get(0)).getValue());
        }
        finally
        {
            // Closing in finally releases the document even when an assertion fails.
            document.close();
        }
    }
}
