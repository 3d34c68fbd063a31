/*
 * Adapts Spring's DefaultTransactionDefinition to ITransactionDefinition by forwarding every
 * getter and setter to one wrapped Spring instance. getTarget and setTarget expose and replace
 * that instance. The copy constructor adopts another definition's target by reference, so both
 * wrappers then share one Spring object. clone instead builds a new Spring copy inside a new
 * wrapper, so later changes to the clone leave the source untouched.
 */
package com.peldelia.common.transaction.impl;

import com.allavan.common.transaction.ITransactionDefinition;

/**
 * ClassName:DefaultTransactionDefinition <br/>
 * Function: 包装Spring的DefaultTransactionDefinition类 <br/>
 */
public final class DefaultTransactionDefinition implements ITransactionDefinition {

    /**
     * May be shared with other wrappers when set through the copy constructor or setTarget.
     */
    private org.springframework.transaction.support.DefaultTransactionDefinition definition;

    public DefaultTransactionDefinition() {
        definition = new org.springframework.transaction.support.DefaultTransactionDefinition();
    }

    public DefaultTransactionDefinition(ITransactionDefinition definition) {
        // The source's target must be a Spring DefaultTransactionDefinition, or a
        // ClassCastException is thrown; setters on this wrapper then also change the source
        // definition.
        this.definition = (org.springframework.transaction.support.DefaultTransactionDefinition) definition.getTarget();
    }

    public int getIsolationLevel() {
        return definition.getIsolationLevel();
    }

    public String getName() {
        return definition.getName();
    }

    public int getPropagationBehavior() {
        return definition.getPropagationBehavior();
    }

    public int getTimeout() {
        return definition.getTimeout();
    }

    public boolean isReadOnly() {
        return definition.isReadOnly();
    }

    public void setIsolationLevel(int isolationLevel) {
        definition.setIsolationLevel(isolationLevel);
    }

    /**
     * Spring accepts only its constant names, such as "ISOLATION_READ_COMMITTED", and throws
     * IllegalArgumentException for anything else.
     */
    public void setIsolationLevelName(String constantName) throws IllegalArgumentException {
        definition.setIsolationLevelName(constantName);
    }

    public void setName(String name) {
        definition.setName(name);
    }

    public void setPropagationBehavior(int propagationBehavior) {
        definition.setPropagationBehavior(propagationBehavior);
    }

    /**
     * Names follow the same rule, for example "PROPAGATION_REQUIRED".
     */
    public void setPropagationBehaviorName(String constantName) throws IllegalArgumentException {
        definition.setPropagationBehaviorName(constantName);
    }

    public void setReadOnly(boolean readOnly) {
        definition.setReadOnly(readOnly);
    }

    public void setTimeout(int timeout) {
        definition.setTimeout(timeout);
    }

    public Object getTarget() {
        return definition;
    }

    public void setTarget(Object target) {
        // The replacement must be a Spring DefaultTransactionDefinition, or a ClassCastException
        // is thrown.
        this.definition = (org.springframework.transaction.support.DefaultTransactionDefinition) target;
    }

    @Override
    public ITransactionDefinition clone() {
        // Spring's copy constructor copies propagation, isolation, timeout, read-only flag and
        // name into a separate object.
        org.springframework.transaction.support.DefaultTransactionDefinition define = new org.springframework.transaction.support.DefaultTransactionDefinition(
                definition);
        DefaultTransactionDefinition defineWraper = new DefaultTransactionDefinition();
        defineWraper.setTarget(define);
        return defineWraper;
    }
}
