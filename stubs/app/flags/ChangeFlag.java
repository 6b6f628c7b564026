// Stand-in for a dependency type of an unserved library's generated factory (see app.holders.ChangeFlagHolder).
package app.flags;

public class ChangeFlag {
}
