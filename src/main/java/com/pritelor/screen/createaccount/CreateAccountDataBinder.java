/*
 * Contract for an object that turns a field list into views, checks those views, and gives the
 * fields back.
 */
package com.pritelor.screen.createaccount;

import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.Collection;
import java.util.List;

public interface CreateAccountDataBinder
{
    boolean validate();

    void setFields(List<CreateAccountField> fields);

    Collection<CreateAccountField> getFields();
}
