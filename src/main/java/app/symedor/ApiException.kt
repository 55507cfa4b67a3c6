/*
 * An exception that carries an integer code alongside the message passed to Exception.
 */
package app.symedor

class ApiException(val code: Int, message: String) : Exception(message)
