/*
 * Tests ScheduleManager inside a runtime host that is started once for the class, with a
 * handler-startup.xml registering the scheduler start-up listener. Tasks and listeners append to
 * the shared CALLS list from scheduler threads, and the test thread polls that list with
 * waitUntil. After each test, deleteTask with no arguments removes the tasks and CALLS is cleared,
 * so every test begins with an empty scheduler. The tests cover method and Quartz job tasks,
 * listener order and failures, pause and resume, trigger replacement, and the error codes for
 * misuse.
 */
package com.peldelia.ext.common.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

import com.peldelia.ext.common.schedule.startup.SchedulerStartupRuntimeListener;
import com.peldelia.ext.runtime.core.RuntimeDefaultHost;

public class ScheduleManagerTest {

	/**
	 * The list is copy-on-write because jobs append on scheduler threads while the test thread
	 * reads and streams it.
	 */
	static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	public static class Target {
		public String run(String text, int count) {
			CALLS.add(text + count);
			return "done";
		}

		/**
		 * A static method that always throws, so the listener can be seen receiving the exception
		 * with a null result.
		 */
		public static void fail(String text) {
			throw new IllegalStateException(text);
		}
	}

	public static class CountingJob implements Job {
		public void execute(JobExecutionContext context) {
			CALLS.add("job " + context.getJobDetail().getKey().getName());
		}
	}

	static class Listener implements ITaskListener {
		public void taskBeforeExecuted(TaskExecutionContext context) {
			CALLS.add("before " + context.getTaskDetail().getTaskName());
		}

		public void taskAfterExecuted(TaskExecutionContext context) {
			// After a successful run of run this records "after done null". After a failing run it
			// records a null result and the exception's toString.
			CALLS.add("after " + context.getResult() + " " + context.getException());
		}
	}

	static class TestTrigger implements ITrigger {
		private static final long serialVersionUID = 1L;

		private final Trigger trigger;

		TestTrigger(Trigger trigger) {
			this.trigger = trigger;
		}

		public int getTriggerType() {
			// OTHER_TRIGGER marks a trigger that supplies its own ready-built Quartz Trigger.
			return OTHER_TRIGGER;
		}

		public Trigger getTrigger() {
			return trigger;
		}

		public ITrigger clone() {
			return this;
		}
	}

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static RuntimeDefaultHost host;

	@BeforeClass
	public static void startRuntime() throws Exception {
		File config = folder.newFolder("home", "config");
		// The start-up handler file must be in home/config before the host starts, or no scheduler
		// would be started.
		FileUtils.writeStringToFile(new File(config, "handler-startup.xml"), "<handlers><handler id='s' handle-class='"
				+ SchedulerStartupRuntimeListener.class.getName() + "' order='90'/></handlers>", StandardCharsets.UTF_8);
		host = new RuntimeDefaultHost(new File(folder.getRoot(), "home").getPath(), "scheduleApp");
		host.start();
	}

	@AfterClass
	public static void stopRuntime() {
		host.stop();
	}

	@After
	public void deleteTasks() {
		ScheduleManager.deleteTask();
		CALLS.clear();
	}

	private static ITrigger everySecond(long delay) {
		// The trigger first fires delay milliseconds from now and then every second. A delay of
		// 3600000 puts the first firing an hour away, beyond any test.
		return new TestTrigger(TriggerBuilder.newTrigger().startAt(new Date(System.currentTimeMillis() + delay))
				.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever()).build());
	}

	private static void waitFor(String call, int times) throws InterruptedException {
		waitUntil(() -> CALLS.stream().filter(call::equals).count() >= times);
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds. The final assert puts CALLS in the
		// failure message.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(CALLS.toString(), done.getAsBoolean());
	}

	@Test
	public void methodTaskRunsWithItsArgumentsUntilDeleted() throws Exception {
		assertTrue(ScheduleManager.isSchedulerStarted());
		ScheduleManager.addTask(TaskFactory.getMethodTask("m", Target.class.getName(), "run", new Object[] { "x", 7 },
				new ITaskListener[] { new Listener() }, false), everySecond(0));
		// Waiting for two runs shows that the trigger repeats before the task is deleted.
		waitFor("x7", 2);
		ScheduleManager.deleteTask("m");
		// The 200 ms pause lets a run already in progress finish before counting. The 1500 ms wait
		// then spans more than one firing period, so a trigger still live would add calls.
		Thread.sleep(200);
		int runs = CALLS.size();
		Thread.sleep(1500);
		assertEquals(runs, CALLS.size());
		// The first three entries show the order: listener before, the method itself with "x" and
		// 7, then listener after with result "done" and no exception.
		assertEquals(Arrays.asList("before m", "x7", "after done null"), CALLS.subList(0, 3));
		assertEquals(0, ScheduleManager.getAllTaskName().length);
	}

	@Test
	public void failingTaskIsHandedToTheListeners() throws Exception {
		ScheduleManager.addTask(TaskFactory.getMethodTask("f", Target.class.getName(), "fail", new Object[] { "bad" },
				new ITaskListener[] { new Listener() }, true), new TestTrigger(TriggerBuilder.newTrigger().build()));
		waitFor("after null java.lang.IllegalStateException: bad", 1);
	}

	@Test
	public void quartzJobTaskRunsAndIsThenComplete() throws Exception {
		ScheduleManager.addTask(TaskFactory.getQuartzJobTask("q", new CountingJob()),
				new TestTrigger(TriggerBuilder.newTrigger().build()));
		waitFor("job q", 1);
		// The state is polled because the task becomes complete only after its single firing has
		// returned.
		waitUntil(() -> Arrays.equals(new String[] { "q" }, ScheduleManager.getStateTaskNames(ScheduleManager.STATE_COMPLETE)));
	}

	@Test
	public void pausedTaskRunsOnlyAfterResume() throws Exception {
		ScheduleManager.addTask(TaskFactory.getMethodTask("p", Target.class.getName(), "run", new Object[] { "p", 1 },
				false), everySecond(1000));
		ScheduleManager.pauseTask("p");
		assertArrayEquals(new String[] { "p" }, ScheduleManager.getStateTaskNames(ScheduleManager.STATE_PAUSED));
		Thread.sleep(2000);
		assertEquals(0, CALLS.size());
		ScheduleManager.resumeTask("p");
		assertArrayEquals(new String[] { "p" }, ScheduleManager.getStateTaskNames(ScheduleManager.STATE_NORMAL));
		waitFor("p1", 1);
	}

	@Test
	public void updateTaskReplacesTheTriggers() throws Exception {
		ITaskDetail task = TaskFactory.getMethodTask("u", Target.class.getName(), "run", new Object[] { "u", 2 }, false);
		// updateTask swaps the one-hour trigger for an immediate one, and afterwards the task
		// holds exactly one trigger.
		ScheduleManager.addTask(task, everySecond(3600000));
		ScheduleManager.updateTask("u", everySecond(0));
		waitFor("u2", 1);
		assertEquals(1, ((List<?>) ScheduleManager.getTaskDetail("u").get("triggers")).size());
		assertEquals(task.getTargetName(), ((ITaskDetail) ScheduleManager.getTaskDetail("u").get("taskDetail")).getTargetName());
	}

	@Test
	public void mistakesGiveTheirCodes() throws Exception {
		ITaskDetail task = TaskFactory.getMethodTask("e", Target.class.getName(), "run", new Object[] { "e", 3 }, false);
		ScheduleManager.addTask(task);
		// Expected codes: 13106020 for adding a task name twice, 13106030 for a null trigger,
		// 13106040 for adding triggers to an unknown task, 13106060 for updating one, and 13106090
		// for deleting or pausing one.
		assertCode(ExceptionConstant.SCHEDULING_13106020, () -> ScheduleManager.addTask(task));
		assertCode(ExceptionConstant.SCHEDULING_13106030, () -> ScheduleManager.addTask(task, new ITrigger[] { null }, true, false));
		assertCode(ExceptionConstant.SCHEDULING_13106040, () -> ScheduleManager.addTrigger("none", new ITrigger[0]));
		assertCode(ExceptionConstant.SCHEDULING_13106060, () -> ScheduleManager.updateTask("none", everySecond(0)));
		assertCode(ExceptionConstant.SCHEDULING_13106090, () -> ScheduleManager.deleteTask("none"));
		assertCode(ExceptionConstant.SCHEDULING_13106090, () -> ScheduleManager.pauseTask("none"));
		assertNull(ScheduleManager.getTaskDetail("none"));
		// None of the failed calls changes the scheduler, which still holds only task "e".
		assertEquals(1, ScheduleManager.getAllTaskDetail().size());
	}

	private static void assertCode(String code, Runnable call) {
		try {
			call.run();
			fail("no " + code);
		} catch (ScheduleRuntimeException e) {
			assertEquals(code, e.getCode());
		}
	}
}
