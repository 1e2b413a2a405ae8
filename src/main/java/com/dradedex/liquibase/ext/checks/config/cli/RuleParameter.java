package com.dradedex.liquibase.ext.checks.config.cli;

import com.dradedex.liquibase.ext.checks.config.model.DynamicRuleParameter;

import java.util.List;

import liquibase.Scope;
import liquibase.ui.InputHandler;

/**
 * A parameter of a check: its name, the type of its value and its default value, which is null
 * when the user must give one.
 */
public class RuleParameter<T> {
    private final RuleParameterEnum parameter;
    private final Class<T> type;
    private final T defaultValue;

    public RuleParameter(RuleParameterEnum parameter, Class<T> type, T defaultValue) {
        this.parameter = parameter;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public RuleParameterEnum getParameter() {
        return parameter;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * Whether the user is asked for this parameter, given the ones answered so far.
     */
    public boolean shouldPrompt(List<DynamicRuleParameter> answeredSoFar) {
        return true;
    }

    /**
     * Asks for the value, offering the initial value or else the default; an empty answer is
     * refused when neither is set, and so is a value of the wrong type.
     */
    public InteractiveCommandLineValueGetter getInteractiveCommandLineValueGetter() {
        return (param, answeredSoFar, initialValue) -> {
            T offered = type.cast(initialValue != null ? initialValue : defaultValue);
            return Scope.getCurrentScope().getUI().prompt("Set '" + parameter + "' (" + type.getSimpleName() + ")", offered,
                    new InputHandler<T>() {
                        @Override
                        public T parseInput(String input, Class<T> valueType) {
                            if (input == null || input.trim().isEmpty()) {
                                throw new IllegalArgumentException("A value for '" + parameter + "' is required");
                            }
                            try {
                                return valueType == Integer.class ? valueType.cast(Integer.valueOf(input.trim())) : valueType.cast(input);
                            } catch (NumberFormatException e) {
                                throw new IllegalArgumentException("Invalid value: '" + input + "': '" + parameter + "' takes a whole number");
                            }
                        }

                        @Override
                        public boolean shouldAllowEmptyInput() {
                            return offered != null;
                        }
                    }, type);
        };
    }

    @Override
    public String toString() {
        return parameter.name();
    }

    public interface InteractiveCommandLineValueGetter {
        Object prompt(RuleParameter<?> param, List<DynamicRuleParameter> answeredSoFar, Object initialValue);
    }
}
