// Stand-in for the argument holder of an unserved library's generated factory (R8-merged into TaskDispatcher's
// create(); the library is not on the class path): seven values, read in order.
package app.holders;

public class ChangeFlagHolder {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
    public Object seventh;
}
