/**
 * Argument slots an opcode ignores stay 0 or null.
 */
public class QueuedCommand {
    int type;
    
    // these arguments are used for different purpose in different functions
    int intArg;
    int intArg2;
    int intArg3;
    String strArg;
    String strArg2;
    String strArg3;
}
