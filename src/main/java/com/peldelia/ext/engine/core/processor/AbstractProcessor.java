package com.peldelia.ext.engine.core.processor;

import com.allavan.access.http.IProcessor;

/**
 * 请求处理器的基类
 */
public abstract class AbstractProcessor implements IProcessor {
}
