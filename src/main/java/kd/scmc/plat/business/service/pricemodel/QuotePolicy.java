/*
 * Runs an ordered chain of QuoteStep objects for one quote policy: steps are registered with
 * addStep, query executes them in that order, and close does nothing.
 */
package kd.scmc.plat.business.service.pricemodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuotePolicyParam;
import kd.scmc.plat.business.helper.pricemodel.pojo.QuoteSchemeInfo;
import kd.scmc.plat.business.service.pricemodel.log.QuoteLogProxy;
import kd.scmc.plat.business.service.pricemodel.step.QuoteStep;

public class QuotePolicy implements AutoCloseable {

	private List<QuoteStep> steps = new ArrayList<>();

	private QuotePolicyParam quotePolicyParam;

	public QuotePolicy() {}
	
	public QuotePolicy(QuotePolicyParam quotePolicyParam) {
		this.quotePolicyParam = quotePolicyParam;
	}
	
	/**
	 * Uses the parameter passed in, not the one held from the constructor; the first step that
	 * throws stops the rest, and only its message is rethrown as KDBizException.
	 */
	public void query(QuotePolicyParam quotePolicyParam, QuoteSchemeInfo quoteSchemeInfo,
			QuoteLogProxy logProxy) {
		try {
			for (QuoteStep s : steps) {
				s.excute(quotePolicyParam, quoteSchemeInfo, logProxy);
			}
		} catch (Exception e) {
			throw new KDBizException(e.getMessage());
		}
	}
	
	@Override
	public void close(){
	}

	public void addStep(QuoteStep step) {
		this.steps.add(step);
	}

	protected List<QuoteStep> getSteps() {
		return this.steps;
	}

	public QuotePolicyParam getQuotePolicyParam() {
		return quotePolicyParam;
	}
}
