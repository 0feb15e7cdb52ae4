/**
 * Argument slots an opcode ignores stay 0 or null.
 */
public class QueuedCommand {
    int opcode;
    
    // these arguments are used for different purpose in different functions
    int intArg1;
    int intArg2;
    int intArg3;
    String stringArg1;
    String stringArg2;
    String stringArg3;
}
