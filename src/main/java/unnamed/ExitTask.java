/*
 * Waits about 1.2 seconds on its own thread, then ends the MIDlet through the application context.
 */
package unnamed;

final class ExitTask implements Runnable
{

   ExitTask (final ExitScreen screen)
   {
      //
   }//constructor

   public final void run()
   {

      try
      {
          Thread.sleep (1234);
      }//try

      catch (final Exception ignored)
      {
          return;
      }//catch

     
      finally
      {
          // Runs even after an interrupted sleep.
          AppContext.getInstance().getMidlet().notifyDestroyed();
      }
   }//method
}//class
