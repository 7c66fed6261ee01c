package com.valrevia.manager;

/** The init manager's older name, which SliderBarNoticeManager still uses: it is NutInitManager. */
public class InitManager extends NutInitManager {
}
