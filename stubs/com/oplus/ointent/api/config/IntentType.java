package com.oplus.ointent.api.config;

/**
 * Stand-in for the intent-detection SDK's intent types; toString() is the name the app's parser compares.
 */
public enum IntentType {
    TOKEN, ADDRESS, SCHEDULE, FIGHT_NUM, TRAIN_NUM, EXPRESS_NUM, TRANSLATE, CURRENCY_RATE, UNIT_LENGTH, UNIT_AREA,
    UNIT_WEIGHT, UNIT_VOLUME, UNIT_TEMPERATURE, UNIT_POWER, UNIT_SPEED, UNIT_PRESSURE, WEB_URL
}
