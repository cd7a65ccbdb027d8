/*
 * Unit test showing that a ConsoleCommand subclass can have its @ParametersDelegate field replaced
 * and read back by the delegate's class. TargetCommand does nothing but hold a Target delegate.
 */
package com.sap.jpaas.infrastructure.console.command;

import static org.junit.Assert.assertSame;

import com.beust.jcommander.ParametersDelegate;

import org.junit.Test;

public class ConsoleCommandTest {

    static class Target {
    }

    static class TargetCommand extends ConsoleCommand<Object> {

        @ParametersDelegate
        Target target = new Target();

        @Override
        public void init() {
        }

        @Override
        public void run() {
        }

        @Override
        public void cleanup() {
        }

        @Override
        public String getName() {
            return "target";
        }

        @Override
        public String getGroup() {
            return "test";
        }
    }

    @Test
    public void delegateIsFoundByItsType() throws Exception {
        TargetCommand command = new TargetCommand();
        Target target = new Target();
        // This replaces the Target created when the command was constructed, and assertSame then
        // demands the very same object back, not an equal one.
        command.setParamDelegateValue(Target.class, target);
        assertSame(target, command.getParamDelegateValue(Target.class));
    }
}
