/*
 * View contract for the screen: the generic list-of-fields view callbacks plus a sign-up success
 * notice.
 */
package com.pritelor.screen.createaccount;

import com.pritelor.core.interfaces.IMvpLceView;
import com.pritelor.screen.createaccount.field.CreateAccountField;

import java.util.List;

public interface CreateAccountView extends IMvpLceView<List<CreateAccountField>>
{
    void onSignUpSucceeded();
}
