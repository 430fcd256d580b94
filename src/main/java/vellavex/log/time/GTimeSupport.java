/*
 * Measures elapsed wall-clock milliseconds and decorates log lines with timing and memory data.
 * Named timers live in a static map and are created on first lookup. An instance is started with
 * startTimer or startTime and read with getTime or endTime, which both recompute the difference
 * that getDiff then returns. The static start() must be called before getGlobalTime(String) adds
 * its prefix; the global start and last-call fields are shared by all callers.
 */
package vellavex.log.time;

import vellavex.log.Log;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * GTimeSupport encapsulates a time calculation.
 */
public class GTimeSupport {
    /**
     * Maps timer names to instances; getTimer fills it on a miss and delTimer removes entries.
     */
    private static Map<String, GTimeSupport> _timers = new HashMap<String, GTimeSupport>();
    
    /**
     * SimpleDateFormat keeps mutable state while formatting, so each thread gets its own instance.
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
    	@Override
    	protected DateFormat initialValue() {
    		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    	}
    };
    
    /**
     * describes the current thread by name, priority and thread group
     * @return String
     */
    public static final String getCurrentThreadInfo() {
		final Thread thread = Thread.currentThread();
        final StringBuilder result = new StringBuilder(40);
        // Produces, for example, "main,5,main" in quotes: thread name, priority and group name.
        result.append("\"");
        result.append(thread.getName());
        result.append(",");
        result.append(thread.getPriority());        
        result.append(",");
        result.append(thread.getThreadGroup().getName());
        result.append("\"");
        return result.toString();
    }

    /**
     * get a timer from the dictionary. The Timer will be created if needed
     * @param theName String
     * @return GTimeSupport
     */
    public static GTimeSupport getTimer(String theName)
    {
        GTimeSupport timer = contains(theName);
        if (timer == null)
        {
            timer = new GTimeSupport();
            _timers.put(theName, timer);
        }
        return timer;
    }
    
    /**
     * look if the given timer contains in the dictionary
     * @param theName String
     * @return GTimeSupport
     */
    public static GTimeSupport contains(String theName)
    {  
        return  _timers.get(theName);
    }

    /**
     * delete a given timer from the dictionary
     * @param theName String
     */
    public static void delTimer(String theName)
    {
        _timers.remove(theName);
    }

        private String _timeText = "";
    private long _lstart,_lend,_ldiff;
    /**
     * Zero means the global clock has not been started.
     */
    private static long _globalStart = 0L;
    private static long _lastTime = 0L;

    protected boolean _logTimes = true;


    public static void start () {
        // Only the first call sets the start; later calls keep the original value.
        if (_globalStart == 0L) {
          _globalStart = new Date ().getTime ();
        }
    }

  public static String getGlobalTime (final String theOut) {
    String ret;

      if (_globalStart != 0L) {
        long globalDiff = new Date ().getTime () - _globalStart;
        // Example: 1500 ms after start the first call gives globalDiff 1500 and delta 1500; a call
        // at 1750 ms gives delta 250.
        long delta = globalDiff - _lastTime;
        _lastTime = globalDiff;

        // Zero-padded to six digits, so 1500 becomes "001500".
        String deltaString = String.format("%06d", delta);
        String globalDiffSting = String.format("%06d", globalDiff);
        MemoryUsage nonHeapMemoryUsage = ManagementFactory.getMemoryMXBean ().getNonHeapMemoryUsage ();
        // Bytes divided by 1024*1024 give whole mebibytes, truncated.
        String usedNonHeapString = Long.toString((nonHeapMemoryUsage.getUsed () / (1024 * 1024)));
        StringBuilder sbuf = new StringBuilder(120);
        sbuf.append('[');
        sbuf.append(getGlobalTime());
        sbuf.append(" D");
        sbuf.append(globalDiffSting);
        sbuf.append(" #");
        sbuf.append(deltaString);
        sbuf.append(" Heap:");
        // Heap figures in mebibytes: the maximum, the currently committed total, and the used part
        // (total minus free).
        sbuf.append(Long.toString (Runtime.getRuntime ().maxMemory () / (1024 * 1024)));
        sbuf.append(' ');
        final long totalMemory = Runtime.getRuntime ().totalMemory ();
        sbuf.append(Long.toString (totalMemory / (1024 * 1024)));
        sbuf.append(' ');
        sbuf.append(Long.toString ((totalMemory - Runtime.getRuntime ().freeMemory ()) / (1024 * 1024)));
        sbuf.append(" Meta:");
        sbuf.append(usedNonHeapString);
        sbuf.append("] ");
        sbuf.append(GTimeSupport.getCurrentThreadInfo());
        sbuf.append(" ");
        sbuf.append(theOut);
        ret = sbuf.toString();
      } else
        ret = theOut;

    return ret;
  }
  
    public static String getGlobalTime ()
    {
    	return dateFormat.get().format(Calendar.getInstance().getTime());
    }

    public void startTimer()
    {
    _lstart = new Date().getTime();
    }

    /**
     * Each call measures from the same start, so repeated calls return growing values and
     * overwrite the stored end and difference.
     */
    public String getTime()
    {
        _lend = new Date().getTime();
        _ldiff = _lend-_lstart;
        return Long.toString(_ldiff);
    }
        
    /**
     * The difference from the last getTime or endTime call, or 0 if neither has run.
     */
    public long getDiff () {
      return _ldiff;
    }

    protected String getTimeText () {
      return _timeText;
    }

    public void startTime(String text)
    {
    startTimer();
    if (_logTimes) {
      // The text is stored after logging; endTime reuses it as the label of its message.
      Log.printInfoText ("{0} ...\n", text);
    }
    _timeText = text;
    }
    
        public void endTime()
    {
        _lend = new Date().getTime();
        _ldiff = _lend-_lstart;
        if (_logTimes) {
          // The message pattern comes from a resource key and is filled with the stored text and
          // the elapsed milliseconds.
          Log.printInfoText (Messages.getString ("GTimeSupport.ready_time_[in_ms].warning") + "\n", _timeText, Long.toString (_ldiff));
        }
    }

	/**
	 * Lets subclasses switch off the start and end messages.
	 */
	protected void setLogTimes(boolean logTimes)
	{
		_logTimes = logTimes;
	}
}
