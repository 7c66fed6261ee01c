// Stand-in for AndroidProject's @SingleClick (getActivity/AndroidProject): marks an onClick that drops repeat taps
// within value() ms. There is no AspectJ here: BaseDialog.Builder honours it on its own onClick.
package com.valrevia.dialog.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {
    long value() default 1000;
}
