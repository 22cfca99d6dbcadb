/*
 * Declares an empty class with no fields, methods or state.
 */
package ae.aldelor.core

class `Calculator$$ExternalSyntheticBackportWithForwarding0` {
}
