/*
 * Adds the application and component options on top of AccountCommand. During init it rejects an
 * application and subaccount pair whose joined names fail SACNameValidator's short-URL check. The
 * getters return both names lowercased, or null when unset.
 */
package com.sap.jpaas.infrastructure.console.command;

import static com.sap.jpaas.infrastructure.console.command.CommandParameters.*;

import com.beust.jcommander.Parameter;
import com.sap.core.utils.infrastructure.validation.SACNameValidator;
import com.sap.jpaas.infrastructure.console.exception.ValidationException;
import com.sap.jpaas.infrastructure.console.validator.ApplicationValidator;
import com.sap.jpaas.infrastructure.console.validator.ComponentValidator;

import java.text.MessageFormat;

public abstract class ComponentCommand<T> extends AccountCommand<T> {

    private static final String APPLICATION_ACCOUNT_NAMES = "{0}{1}";
    private static final String THE_LENGTH_OF_ACCOUNT_NAME_APPLICATION_NAME_MESSAGE =
        "The length of subaccount technical name + application name should not "
            + "exceed 30 symbols ({0})";

    @Parameter(names = { PARAM_SHORT_APPLICATION, PARAM_COMPAT_APPLICATION, PARAM_LONG_APPLICATION },
               description = PARAM_APPLICATION_DESCRIPTION,
               validateWith = ApplicationValidator.class)
    protected String application;

    /**
     * Hidden from help output; takes DEFAULT_COMPONENT_NAME when the option is absent.
     */
    @Parameter(names = { PARAM_SHORT_COMPONENT, PARAM_COMPAT_COMPONENT, PARAM_LONG_COMPONENT },
                description = PARAM_COMPONENT_DESCRIPTION,
                validateWith = ComponentValidator.class,
                hidden = true)
    protected String component = DEFAULT_COMPONENT_NAME;

    @Override
    public void init() {
        // Runs the inherited host and user checks before the name check, so those failures are
        // reported first.
        super.init();
        // Joins application and then account with no separator: "shop" and "acme" give "shopacme",
        // and the error would report length 8. MessageFormat renders an unset name as "null".
        String accountApplicationNames = MessageFormat.format(APPLICATION_ACCOUNT_NAMES, this.application, this.account);
        if (!SACNameValidator.isShortURLValid(accountApplicationNames)) {
            throw new ValidationException(MessageFormat.format(
                THE_LENGTH_OF_ACCOUNT_NAME_APPLICATION_NAME_MESSAGE, accountApplicationNames.length()));
        }
    }

    public String getApplication() {
        return this.application == null ? null : this.application.toLowerCase();
    }

    public String getComponent() {
        return this.component == null ? null : this.component.toLowerCase();
    }

}
