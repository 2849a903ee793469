package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.device.device.api.service.definition.VariableService

/**
 * Gives access to the target variables of a device through its variable service.
 */
class VariableManager(val service: VariableService)
