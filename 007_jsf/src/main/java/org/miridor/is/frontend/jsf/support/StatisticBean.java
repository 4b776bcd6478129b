/*
 * Fetches two statistics from the injected service, one over all time and one over the last
 * numLastDays days, each limited by num and cached after the first request.
 */
package org.miridor.is.frontend.jsf.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.StatisticService;
import org.miridor.is.api.data.Statistic;

/**
 * Wrapper class for the statistics subsystem.
 * 
 */
public class StatisticBean {

	/**
	 * Must be injected before either getter is called.
	 */
	private StatisticService statisticService;
	private int num = 10;
	private int numLastDays = 30;
	private Statistic allTime;
	private Statistic lastDays;

	private static Logger logger = LoggerFactory.getLogger(StatisticBean.class);


	public Statistic getAllTime() {
		if (allTime == null) {
			allTime = statisticService.getStatistic(0, num);
			logger.info("Requesting allTime Statistic.");
		}
		return allTime;
	}

	public Statistic getLastDays() {
		if (lastDays == null) {
			// The window is 30 days as seconds, 30 × 86400 = 2592000; the all-time call passes 0
			// instead.
			lastDays = statisticService.getStatistic(numLastDays*24*60*60, num);
			logger.info("Requesting lastDays Statistic.");
		}
		return lastDays;
	}

	public int getNumLastDays() {
		return numLastDays;
	}

	public void setStatisticService(StatisticService statisticService) {
		this.statisticService = statisticService;
	}

}
