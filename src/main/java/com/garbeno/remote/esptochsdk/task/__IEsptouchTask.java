package com.garbeno.remote.esptochsdk.task;

import com.garbeno.remote.esptochsdk.IEsptouchListener;
import com.garbeno.remote.esptochsdk.IEsptouchResult;

import java.util.List;

/**
 * <pre>
 *  底层任务
 *  <strong>This IEsptouch SDK inner interface, NOT suggest other application directly use this!!</strong>
 * 这个不建议在其他应用中使用
 * </pre>
 * 
 */
public interface __IEsptouchTask {

	/**
	 * As a field of an interface this is implicitly public, static and final. Every implementor
	 * and caller sees the same value. Being a compile-time constant, it is inlined into each class
	 * that reads it. Changing it takes effect only after those classes are recompiled, not just
	 * this interface.
	 */
	public static final boolean DEBUG = true;

	/**
	 * <pre>
	 * Interrupt the Esptouch Task when User tap back or close the Application. 
	 * It will helps release the ByteLock
	 * 当用户tap back或者关闭Application时，中断Esptouch Task。
    它将帮助释放ByteLock
	 * </pre>
	 */
	void interrupt();

	/**
	 * <pre>
	 * the listener will be notified every time one device connect to the phone's wifi.
	 * listener将会每次通过手机WiFi与设置连接通知用户。
	 * And should lock the MultiCastLock. It is SDK's responsibility that lock and release the MulticastLock. 
	 * 并且应该锁住MultiCastLock。
	 * 它是锁定和释放MulticastLock的SDK责任。
	 * everyDeviceConnected will be called even the same device send the smartConfig's result several times. 
	 * And it will filter the duplicate result
	 *  即使同一设备发送smartConfig的结果好几次，everyDeviceConnected也会被调用。并且它将过滤重复的结果
	 *  如果只有一个结果，will be notified even if isExecuteForResult is true.
     *  即使isExecuteForResult是真的，也要通知。
	 * </pre>
	 * 
	 * @param listener
	 *     the listener is notified
	 *     通知listener
	 */
	void setEsptouchListener(IEsptouchListener listener);

	/**
	 * <pre>
	 * execute the Task and then block current thread until the first result of smart config success is returned
		执行任务，然后阻塞当前线程，直到返回智能配置成功的第一个结果
	 * <strong>MUST NOT call in UI main thread</strong>
	 * IEsptouchResult#isSuc() will be true if the task is not interrupted.
	 * IEsptouchResult#isSuc()将被true如果任务不是中断它
	 * And IEsptouchResult#isSuc() will be false if the Task is interrupted
	 * 如果任务被中断了， IEsptouchResult#isSuc()将false
	 * It will wait until one device connects to the phone's wifi
	 *它将等到一个设备通过手机WiFi与设置连接
	 * Or it will return null
	 * 或者它将返回null
	 * </pre>
	 * 
	 * @return the first IEsptouchResult of smart config success if it is not interrupted,
	 * 如果是，返回智能配置的第一个IEsptouchResult，但是没有中断，
	 * or null if it is interrupted or it to wait the result of smartConfig failed
	 * 如果被打断或者要等结果smartconfig 失败
	 */
	IEsptouchResult executeForResult() throws RuntimeException;

	/**
	 * <pre>
	 * execute the Task and block current thread until expectTaskResultCount results is returned 
	 *      or it is interrupted
	 * <strong>MUST NOT call in UI main thread</strong>
	 *IEsptouchResult#isSuc() will be true if the task is not interrupted
	 * IEsptouchResult#isSuc()将是真如果任务不是中断它
	 *  And IEsptouchResult#isSuc() will be false if the Task is interrupted
	 *   如果任务被中断了，IEsptouchResult#isSuc()将是false
	 *   It will wait until there is <strong>expectTaskResultCount</strong> devices connect to the phone's wifi
	 *   它将等待，直到有设备连接到手机WiFi
	 *   Or it will return null
	 * </pre>
	 *
	 * @return          IEsptouchResults of smart config success if it is not interrupted or come across errors
     *                  返回esptouchresults的智能配置如果它是不是中断或遇到错误
	 *
	 *                 null if it is interrupted before @{isSuc()}是否成功判断
	 *
	 * @throws RuntimeException if this parameter {@code expectTaskResultCount} less than <tt>0</tt> 如果此参数总量<tt>0</tt>
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;

	/**
	 * <pre>
	 * the value returned by IsCancelled()
	 * IscActelled返回的值
	 * </pre>
	 * 
	 * @return true means that config was cancelled by user
	 */
    boolean isCancelled();
}
