/*
 * Waits three seconds on its own thread, then switches the given ExitScreen to its exit layout.
 */
package unnamed;

    final class FeedbackDelayTask implements Runnable
    {

      private final ExitScreen screen;

      FeedbackDelayTask (final ExitScreen screen)
      {

         this.screen = screen;
      }//constructor

    public final void run()
    {
        try
        {
            Thread.sleep (3000);
        }//try

        catch (Exception ignored)
        {
            return;
        }//catch

        finally
        {
            // Reached even when the sleep is interrupted, because finally runs after the catch's
            // return.
            this.screen.markFeedbackSent();
        }//finally
    }//method

}//class
