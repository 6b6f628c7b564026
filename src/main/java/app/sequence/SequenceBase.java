/*
 * Abstract subclass of Base that adds no members of its own.
 */
package app.sequence;

import app.base.Base;

public abstract class SequenceBase extends Base {
}
