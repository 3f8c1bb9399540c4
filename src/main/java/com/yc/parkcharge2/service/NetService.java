/*
 * Contract for services that run one round of network work through execute().
 */
package com.yc.parkcharge2.service;

public interface NetService {

	public void execute();
}
