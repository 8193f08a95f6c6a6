/*
 * Carries a parsed ReportExport through the job API as a JobInput, so a generator can read it back
 * with getBirtInput.
 */
package com.norsadex.birtgenerator.consumer;

import com.norsadex.birtgenerator.model.ReportExport;
import com.virtubuild.jobagent.api.JobInput;

public class BirtJobInput implements JobInput {

    private final ReportExport reportExport;

    public BirtJobInput(ReportExport reportExport) {
        this.reportExport = reportExport;
    }

    public ReportExport getBirtInput() {
        return reportExport;
    }

}
