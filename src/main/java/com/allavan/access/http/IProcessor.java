/*
 * Contract for handling one HTTP request. process writes the response, and createParameterSet
 * pulls call parameters from the request into an IParameterSet, or returns null when the call
 * needs none.
 */
package com.allavan.access.http;

import com.peldelia.ext.engine.core.IParameterSet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP请求的处理器
 */
public interface IProcessor {

	void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

	/**
	 * @return 从请求中取调用参数的参数集，不需要参数时为null
	 */
	IParameterSet createParameterSet(HttpServletRequest request, HttpServletResponse response);
}
