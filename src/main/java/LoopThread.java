/**
 * Calls the given task on its own thread, sleeping 110 ms after each call, until requestStop sets
 * the volatile flag; an exception from the task or the sleep also ends the loop, and startLoop can
 * start the thread only once.
 */
public class LoopThread extends Thread {
   private Runnable task = null;
   private volatile boolean stopped = false;

public LoopThread() {
   }

public void setTask(Runnable task) {
      this.task = task;
   }

public void startLoop() {
      this.stopped = false;
      this.start();
   }

public void requestStop() {
      this.stopped = true;
   }

public void run() {
      try {
         while(!this.stopped) {
            if (this.task != null) {
               this.task.run();
            }

            Thread.sleep(110L);
         }
      } catch (Exception ignored) {
         ;
      }

   }
}
