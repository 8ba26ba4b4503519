// Stand-in for the app-store billing behind SubscribeActivity (the purchase screen), which the project does not
// have: it answers whether the user's plan is paid. It always answers unpaid; only a test's own call to setPaid
// makes it answer paid. It writes nothing and unlocks nothing.
package standin;

public final class Billing {

    private static boolean paid;

    private Billing() {
    }

    /** The plan state the store reports. */
    public static synchronized boolean isPaid() {
        return paid;
    }

    /** Asks the store to buy a plan; the answer is the plan state it reports (unpaid here). */
    public static synchronized boolean purchase() {
        return paid;
    }

    /** For tests only: what the store reports from now on. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }
}
