package com.dravefen.placereminders.sync

import java.io.IOException

/**
 * API call failure that still carries an HTTP status code.
 */
class ApiCallException(val code: Int, message: String) : IOException(message)
