/*
 * Callback reporting the outcome of a data migration as an Enumaration.MigradeDataStatus value.
 */
package com.learning.englisheveryday.interfaces;

import com.learning.englisheveryday.common.Enumaration;

public interface onMigradeDataComplete {
    public void onMigradeDataComplete(Enumaration.MigradeDataStatus migradeDataStatus);
}
