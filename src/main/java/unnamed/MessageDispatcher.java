/*
 * Translates numeric message types into listener event codes: types 1, 2, 3 and 5 pass through
 * unchanged, while 8, 9, 10, 11 and 13 are renumbered to 6 through 10 in that order.
 */
package unnamed;

/**
 * Turns the MessageHandler messages into calls of the ChannelListener.
 */
public final class MessageDispatcher implements MessageHandler {
    public MessageDispatcher(ChannelListener handler) {
        this.handler = handler;
    }


    private ChannelListener handler;


    public final void dispatch(int type, Object args) {
        // Types without a case, such as 4, 7 or 12, fall out of the switch, so the listener is not
        // called for them.
        switch (type) {
            case 1 :
                handler.onEvent(args, 1);

                break;

            case 2 :
                handler.onEvent(args, 2);

                break;

            case 3 :
                handler.onEvent(args, 3);
                break;

            case 5 :
                handler.onEvent(args, 5);
                break;

            case 8 :
                handler.onEvent(args, 6);
                break;

            // The retry count is cleared, then the listener is told.
            case 9 :
                // If args is null or not a Properties, the exception is swallowed, so event 7 is
                // still sent.
                try {
                    ((Properties)args).remove("core.retrycnt");
                } catch (Exception e) {
                }

                handler.onEvent(args, 7);
                break;

            case 10 :
                handler.onEvent(args, 8);

                break;

            case 11 :
                handler.onEvent(args, 9);
                break;

            case 13 :
                handler.onEvent(args, 10);
                break;
        }
    }
}
