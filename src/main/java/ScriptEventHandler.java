/**
 * ScriptEventHandler 按脚本名和选项, 
 * 把对应的剧情命令加入命令队列.
 * 
 */
public class ScriptEventHandler {
	/**
	 * The queue that every branch appends to. This class only enqueues commands and edits game
	 * state, so the order of the enqueue calls in each branch is the order the commands enter the
	 * queue.
	 */
	private CommandQueue view;

	/**
	 * The queue is stored without a check, so a null queue only fails later, with a
	 * NullPointerException, when a branch calls enqueue.
	 */
	public ScriptEventHandler(CommandQueue view) {
		super();
		this.view = view;
	}
	
	/**
	 * Matches the script name exactly against each known name, and an unknown name does nothing.
	 * orig must not be null because orig.equals runs first. option may be null only in branches
	 * that test for null before using it or that ignore it. Several branches call this method
	 * again, either with option "好感" to raise a character's affinity or with another script name
	 * to reuse that branch.
	 */
	public void handleScript(String orig, String option) {
		// The shared game state. Every stat, money, bag slot and tile change in this method is
		// written straight into it during the call, mixed in with the enqueue calls.
		GameData g = MainApp.data;
		
		// The sign scripts ignore the option and queue one line of text with an empty speaker.
		if (orig.equals("brand1.txt")) {
			view.enqueue(0, 0, 0, 0, "", "东面：农场——耕作和钓鱼的地方", null);
		} else if (orig.equals("brand2.txt")) {
			view.enqueue(0, 0, 0, 0, "", "逍遥村", null);
		} else if (orig.equals("dashu.txt")) {
			// A null or empty option means the first visit. The 31 command carries this script's
			// name, the labels and, in the last argument, the keys this branch matches below, in
			// the same order as the labels.
			if (option == null || option.equals("")) {
				view.enqueue(31, 0, 0, 0, "dashu.txt", "购买|聊天", "OPTION2|OPTION1");
				return;
			} else if (option.equals("好感")) {
				// 记录对话次数并增加好感度, 上限 100
				g.addStat("商人话", 1);
				// The check comes before the add, so a value of 99 becomes 100 and then stays
				// there. The 商人话 counter has no cap and is reset to 0 by the night.txt branch.
				if (g.getStat("商人好感") < 100) {
					g.addStat("商人好感", 1);
				}
				return;
			} else if (option.equals("OPTION1")){
				// The labels and keys are the same strings here, so the option that comes back is
				// the topic text itself, matched by the branches below.
				view.enqueue(31, 0, 0, 0, "dashu.txt", 
						"闲聊|种子和季节|关于出货|关于渔杆|关于头衔", 
						"闲聊|种子和季节|关于出货|关于渔杆|关于头衔");
			} else if (option.equals("种子和季节")) {
				view.enqueue(0, 0, 0, 0, "种子大叔", 
						"农物生长有季节性，只有在合适的季节里播下的种子才能成长，所以春天的种子留到夏天是没有用的。而且夏天到来时，地里春天的作物也会全部死亡。这点你一定要注意。",
						null);
				view.enqueue(0, 0, 0, 0, "逍遥生", "明白了，但为什么你只卖几个种子啊？选择也太少了。", null);
				view.enqueue(0, 0, 0, 0, "种子大叔", "不要急，新的季节到来，就会有新的种子，你放心好了。", null);
				// Each answered topic ends with this recursive call. The "好感" branch returns right
				// after its update, so each topic raises 商人好感 by at most 1.
				handleScript(orig, "好感");
			} else if (option.equals("关于出货")) {
				view.enqueue(0, 0, 0, 0, "种子大叔", 
						"村长已经教你使用镰刀来收获了吧。当你收获时，所收获的作物会自动出货，出货的钱自动转到的你资金中。你可以在货物列表中查看自己的出货记录。",
						null);
				handleScript(orig, "好感");
			} else if (option.equals("关于渔杆")) {
				view.enqueue(0, 0, 0, 0, "种子大叔", 
						"渔杆的使用很简单，在你的农田下方有一条小河，在道具栏选择钓杆，在河边使用即可。然后你要做的就是等待鱼上钩了。",
						null);
				handleScript(orig, "好感");
			} else if (option.equals("关于头衔")) {
				// Any value from 0 to 3 is set to 3. Only a value of exactly 4 grants the title
				// and moves the stat to 5, and this method never writes 4 itself. A value of 5 or
				// more gets the generic line.
				if (g.getStat("全能地主事件") < 4) {
					view.enqueue(0, 0, 0, 0, "种子大叔", 
							"小伙子，你的农场办得不错，如果你能把村子里所有能种出的作物都种出来，并钓到所有的鱼，那我送你一个好听的名号。",
							null);
					g.setStat("全能地主事件", 3);
				} else if (g.getStat("全能地主事件") == 4) {
					view.enqueue(0, 0, 0, 0, "种子大叔", 
							"送你一个响亮的头衔--“全能地主”，你是好样的，恭喜恭喜！",
							null);
					g.setStat("全能地主事件", 5);
					g.setStat("全能地主头衔", 1);
					view.enqueue(1, 0, 20, 0, "得到 全能地主 头衔", null, null);
				} else {
					view.enqueue(0, 0, 0, 0, "种子大叔", 
							"头衔就是你在某件事上做得很成功的标志。", 
							null);
				}
				handleScript(orig, "好感");
			} else if (option.equals("闲聊")) {
				// The reply depends on affinity. At 9 the player gets the advice, and from 10 on
				// the friendlier offer.
				if (g.getStat("商人好感") < 10) {
					view.enqueue(0, 0, 0, 0, "种子大叔", 
							"我建议你什么种子都种一下。", 
							null);
				} else {
					view.enqueue(0, 0, 0, 0, "种子大叔",
							"我正打算去找一些新品种的种子，你有没有兴趣？哈哈，都是老朋友了，算你便宜点。", null);
				}
				handleScript(orig, "好感");
			} else if (option.equals("OPTION2")) {
				// The second menu key queues a single 30 command and returns without changing
				// affinity.
				view.enqueue(30, 0, 0, 0, null, null, null);
			}
		} else if (orig.equals("glebe.txt")) {
			// While 新手 is still 0, the same three commands that start.txt queues on first reaching
			// glebe.map are queued again before the final 3 command. A player who has finished the
			// tutorial gets only the 3 command.
			if (g.getStat("新手") == 0) {
				view.enqueue(34, 4, 0, 0, null, null, null);
				view.enqueue(8, 4, 20, 50, null, null, null);
				view.enqueue(9, 4, 1, 0, null, null, null);
			}
			view.enqueue(3, 0, 0, 0, null, null, null);
		} else if (orig.equals("night.txt")) {
			// Resets the daily talk counters that the 好感 branches and the wanxia.txt branch
			// increment. The affinity stats are left as they are.
			g.setStat("村长话", 0);
			g.setStat("女儿话", 0);
			g.setStat("商人话", 0);
			// The flag is cleared after its notice, so a later night shows the notice again only
			// if 今天丰收 has been set back to 1.
			if (g.getStat("今天丰收") == 1) {
				view.enqueue(1, 0, 15, 0, 
						"田里很多作物成熟了，快去收获吧", 
						null, null);
				g.setStat("今天丰收", 0);
			}
			// The season-change text is queued only when g.yearInfo[2] is exactly 1.
			if (g.yearInfo[2] == 1) {
				view.enqueue(0, 0, 0, 0, "", 
						"今天换季,不适应新季节的作物都枯萎了", 
						null);
			}
		} else if (orig.equals("sleep.txt")) {
			// Same menu pattern as dashu.txt. OPTION1 queues a 20 command, and OPTION2 queues
			// nothing.
			if (option == null || option.equals("")) {
				view.enqueue(31, 0, 0, 0, "sleep.txt", "睡觉|还不累", "OPTION1|OPTION2");
			} else if (option.equals("OPTION1")) {
				view.enqueue(20, 0, 0, 0, null, null, null);
			} else if (option.equals("OPTION2")) {
				return;
			}
		} else if (orig.equals("start.txt")) {
			// The opening runs as one long ordered list: the text, then village.map with its setup
			// and dialogue, then a switch to glebe.map and more dialogue, ending with a choice
			// menu. Reordering these calls reorders the scene.
			if (option == null || option.equals("")) {
				view.enqueue(21, 0, 0, 0, 
						"大唐国境，东海之滨，有一小村。", 
						null, null);
				view.enqueue(2, 0, 0, 0, "village.map", null, null);
				view.enqueue(5, 35, 43, 0, null, null, null);
				view.enqueue(4, 3, 0, 0, null, null, null);
				view.enqueue(3, 0, 0, 0, null, null, null);
				view.enqueue(34, 4, 0, 0, null, null, null);
				view.enqueue(9, 4, 0, 0, null, null, null);
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"我离开村子五年，今天回到来，感觉还是那么亲切。我家的房子，不知变成怎样，父亲他老人家，不知是否还一样的硬朗……", 
						null);
				view.enqueue(5, 176, 60, 0, null, null, null);
				view.enqueue(4, 2, 0, 0, null, null, null);
				view.enqueue(3, 0, 0, 0, null, null, null);
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"为什么这样子——房子好象已经很久没有人住了——", 
						null);
				view.enqueue(8, 4, 176, 30, null, null, null);
				view.enqueue(9, 4, 1, 0, null, null, null);
				view.enqueue(0, 0, 0, 0, "村长", 
						"咦？你……你不是逍遥生吗？你可回来了。", 
						null);
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"村长！我父亲呢？", 
						null);
				view.enqueue(0, 0, 0, 0, "村长", 
						"……孩子，你父亲在去年去逝了。", 
						null);
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"……我应该早些回来。", 
						null);
				view.enqueue(0, 0, 0, 0, "村长", 
						"人老了就会到仙界的极乐，你不必太难过。请跟我来。", 
						null);
				// These three commands after the map switch are the same ones the glebe.txt branch
				// queues while 新手 is 0.
				view.enqueue(2, 0, 1, 0, "glebe.map", null, null);
				view.enqueue(34, 4, 0, 0, null, null, null);
				view.enqueue(8, 4, 20, 50, null, null, null);
				view.enqueue(9, 4, 1, 0, null, null, null);
				view.enqueue(5, 20, 78, 0, null, null, null);
				view.enqueue(4, 1, 0, 0, null, null, null);
				view.enqueue(3, 0, 0, 0, null, null, null);
				view.enqueue(0, 0, 0, 0, "村长", 
						"这就是你祖辈留下的土地，可有印象？", 
						null);
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"是的，孩提时的回忆，还很清晰，只是……变成了这个样子……", 
						null);
				view.enqueue(0, 0, 0, 0, "村长", 
						"你愿意留在这片土地上，让它恢复原来的样子吗？", 
						null);
				view.enqueue(4, 2, 0, 0, null, null, null);
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"我愿意承继这片土地，这也是父亲对我的期待。", 
						null);
				view.enqueue(0, 0, 0, 0, "村长", 
						"很好。现在，我教你基本的种地技巧。", 
						null);
				// The keys equal the labels, so the chosen sentence comes back as the option
				// matched just below.
				view.enqueue(31, 1, 0, 0, "start.txt", "我要认真学习|我是高手，不必了", "我要认真学习|我是高手，不必了");
			} else if (option.equals("我要认真学习")) {
				view.enqueue(0, 0, 0, 0, "村长", 
						"首先介绍使用锄头翻土地。按左软键打开功能菜单，选择更改道具，选择'锄头'。走进田里，看到红色的框，按确定键挥动锄头，红框内的土地就要锄松了。你去试试锄3×3格的土地，然后回来和我交谈。",
						null);
				// The learning path empties every bag slot except slot 0, which gets 0. The
				// villager.txt tutorial later refills slots 1 to 3 only where they still hold -1.
				// This needs bagSlots to have at least one element.
				for (int i = 1; i < g.bagSlots.length; i++) {
					g.bagSlots[i] = -1;
				}
				g.bagSlots[0] = 0;
			} else if (option.equals("我是高手，不必了")) {
				view.enqueue(0, 0, 0, 0, "村长", 
						"如果有什么困难的话，到村子里找我吧。", 
						null);
				view.enqueue(9, 4, 0, 0, null, null, null);
				// The skip path ends the tutorial at once and writes items 0 to 4 into slots 0 to
				// 4. This needs at least five slots, and any slots after 4 are left as they were.
				g.setStat("新手", 1);
				g.bagSlots[0] = 0;
				g.bagSlots[1] = 1;
				g.bagSlots[2] = 2;
				g.bagSlots[3] = 3;
				g.bagSlots[4] = 4;
			}
		} else if (orig.equals("toglebe.txt")) {
			// After the map and 5 commands, this reuses the glebe.txt branch with a null option,
			// so the tutorial check and the final 3 command apply here as well.
			view.enqueue(2, 0, 1, 0, "glebe.map", null, null);
			view.enqueue(5, 28, 0, 0, null, null, null);
			handleScript("glebe.txt", null);
		} else if (orig.equals("tovillage.txt")) {
			// While the tutorial is unfinished, the village is blocked. A line and two commands
			// are queued with no map change. Otherwise the map switches and the village.txt branch
			// queues the village setup.
			if (g.getStat("新手") == 0) {
				view.enqueue(0, 0, 0, 0, "逍遥生", 
						"村长还在等着，别到处跑。", null);
				view.enqueue(5, 28, 0, 0, null, null, null);
				view.enqueue(4, 1, 0, 0, null, null, null);
			} else {
				view.enqueue(2, 0, 0, 0, "village.map", null, null);
				view.enqueue(5, 225, 55, 0, null, null, null);
				handleScript("village.txt", null);
			}
		} else if (orig.equals("village.txt")) {
			// After the 3 command, each of 4, 5 and 6 gets a 34 command followed by an 8 command
			// with its own pair of numbers.
			view.enqueue(3, 0, 0, 0, null, null, null);
			view.enqueue(34, 4, 0, 0, null, null, null);
			view.enqueue(34, 5, 0, 0, null, null, null);
			view.enqueue(34, 6, 0, 0, null, null, null);
			view.enqueue(8, 4, 182, 145, null, null, null);
			view.enqueue(8, 5, 100, 162, null, null, null);
			view.enqueue(8, 6, 116, 25, null, null, null);
		} else if (orig.equals("villager.txt")) {
			// The first of 锄地, 撒种, 浇水 and 收获 that is still 0 picks the tutorial step. This method
			// writes none of those four stats, so repeated visits repeat the same step until the
			// stat changes.
			if (g.getStat("新手") == 0) {
				if (g.getStat("锄地") == 0) {
					view.enqueue(0, 0, 0, 0, "村长", 
							"首先介绍使用锄头翻土地。按左软键打开功能菜单，选择更改道具，选择'锄头'。走进田里，会看到红色的框，按确定键挥动锄头，红框内的土地就要锄松了。你去试试吧！", 
							null);
				} else if (g.getStat("撒种") == 0) {
					// Items are given only into a slot that still holds -1. This keeps repeat
					// visits, and anything already placed by the learning path, from being
					// overwritten.
					if (g.bagSlots[1] == -1) {
						g.bagSlots[1] = 4;
					}
					view.enqueue(0, 0, 0, 0, "村长", 
							"现在说如何播种。打开更改道具，我已在你背包放了一包萝卜种子，选择萝卜种子，然后走到田里，按确定键播种。注意：种子只能在已经翻土的地里生长。", 
							null);
				} else if (g.getStat("浇水") == 0) {
					if (g.bagSlots[1] == -1) {
						g.bagSlots[1] = 1;
					}
					view.enqueue(0, 0, 0, 0, "村长", 
							"现在说如何浇水。打开更改道具，选择水瓢，走到田里，按确定键浇水，你红色框中的土地就会被浇湿。注意：只有用锄头翻过的土地浇水才有用。", 
							null);
				} else if (g.getStat("收获") == 0) {
					if (g.bagSlots[2] == -1) {
						g.bagSlots[2] = 2;
					}
					// Every visit at the harvest step resets tile 0 to stage 4, crop 7 and wet, so
					// the player always has a crop to cut. This needs tiles to have at least one
					// element.
					g.tiles[0].stage = 4;
					g.tiles[0].crop = 7;
					g.tiles[0].wet = true;
					view.enqueue(0, 0, 0, 0, "村长", 
							"最后说如何收获。打开更改道具，选择镰刀。看到田里的一棵已经成熟的萝卜吗？按确定键挥动镰刀把萝卜割下来，然后回来找我。", 
							null);
				} else {
					// The last step gives the fourth item, queues the same 9 command as the skip
					// path and sets 新手 to 1. After that, later visits take the menu branch below.
					if (g.bagSlots[3] == -1) {
						g.bagSlots[3] = 3;
					}
					view.enqueue(0, 0, 0, 0, "村长", 
							"最后告诉你一个小技巧：在游戏界面时，按9键可以快速切换道具。你已经学会基本的农务技巧，记住别忙坏了身体，觉得累时就回你的屋子休息吧。有什么困难就到村子里找我吧。加油，年轻人。", 
							null);
					view.enqueue(9, 4, 0, 0, null, null, null);
					g.setStat("新手", 1);
				}
				// During the tutorial the option is ignored entirely.
				return;
			} else {
				if (option == null || option.equals("")) {
					// Once 大地主头衔 is set by the level 2 land upgrade below, the land entry is
					// replaced by the election entry.
					if (g.getStat("大地主头衔") == 0) {
						// print choice options
						view.enqueue(31, 0, 0, 0, "villager.txt", "聊天|开辟土地","聊天|开辟土地");
					} else {
						view.enqueue(31, 0, 0, 0, "villager.txt", "聊天|村长选举","聊天|村长选举");
					}
					return;
				} else if (option.equals("好感")) {
					// 记录对话次数并增加好感度, 上限 100
					g.addStat("村长话", 1);
					// Same capped update as the merchant's, with a separate uncapped counter that
					// night.txt resets.
					if (g.getStat("村长好感") < 100) {
						g.addStat("村长好感", 1);
					}
					return;
				} else if (option.equals("聊天")) {
					// The love-radish topic is offered only while the event stat is exactly 10.
					// The wanxia.txt branch sets that value when affinity first reaches 3.
					if (g.getStat("爱心萝卜事件") == 10) {
						view.enqueue(31, 0, 0, 0, "villager.txt", 
								"关于爱心萝卜|村民好感度", 
								"关于爱心萝卜|村民好感度");
					} else {
						view.enqueue(31, 0, 0, 0, "villager.txt", "闲聊|村民好感度", "闲聊|村民好感度");
					}
					return;
				} else if (option.equals("关于爱心萝卜")) {
					view.enqueue(0, 0, 0, 0, "村长", 
							"爱心萝卜？听说过，传说而已。据说只有真正天命之人才有资格拥有它。", 
							null);
					// Moving the event to 20 unlocks the wanxia.txt branch's explanation, which
					// then moves it to 30.
					g.setStat("爱心萝卜事件", 20);
					handleScript(orig, "好感");
					return;
				} else if (option.equals("村民好感度")) {
					view.enqueue(0, 0, 0, 0, "村长", 
							"和村民聊天可以增加村民的好感度，当村民好感度增加到某程度，村民告诉你一些事情，要成为村长，和村民关系一定要好。", 
							null);
					// The checks run in order, all three stats against 10 first and then against
					// 20, and the first stat that fails picks the hint. For example, 村长 25, 女儿 15
					// and 商人 5 pass the first two checks and stop at the merchant's check below
					// 10.
					if (g.getStat("村长好感") < 10) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"我们之间好象没聊过几句。", 
								null);
					} else if (g.getStat("女儿好感") < 10) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"你和我女儿关系好象不太好啊。", 
								null);
					} else if (g.getStat("商人好感") < 10) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"你买种子的时候和种子大叔聊聊天吧。", 
								null);
					} else if (g.getStat("村长好感") < 20) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"如果我们多聊一些，一定可以成为知已。", 
								null);
					} else if (g.getStat("女儿好感") < 20) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"晚霞总惦记着你，多点找她吧。", 
								null);
					} else if (g.getStat("商人好感") < 20) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"种子大叔说，你不买种子的时候也可以多找他聊天。", 
								null);
					} else {
						view.enqueue(0, 0, 0, 0, "村长", 
								"你和村民们的感情真好。", 
								null);
					}
					handleScript(orig, "好感");
					return;
				} else if (option.equals("闲聊")) {
					if (g.getStat("村长好感") < 20) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"我家闺女叫晚霞，这闺女不爱理陌生人，你多些找她聊天，熟了之后她就会跟你说话了。。", 
								null);
					} else {
						view.enqueue(0, 0, 0, 0, "村长", 
								"听说有人曾经种出一个爱心萝卜。", 
								null);
					}
					handleScript(orig, "好感");
					return;
				} else if (option.equals("开辟土地")) {
					// Each land level has its own shipped-product and money requirement. On
					// success, the cost is taken from money at once and a 33 command is queued,
					// but glebeLevel itself is not changed here. A level other than 0, 1 or 2
					// queues nothing. For example, level 0 with 120 products and 3500 money leaves
					// 500 money.
					if (g.glebeLevel == 0) {
						if (g.getStat("产品数") >= 100 && g.money >= 3000) {
							view.enqueue(0, 0, 0, 0, "村长", 
									"年轻人，你已经适应农场生活了，很好。", 
									null);
							view.enqueue(0, 0, 0, 0, "逍遥生", 
									"谢谢村长。", 
									null);
							view.enqueue(0, 0, 0, 0, "村长", 
									"我找人帮你开垦了更大的土地，你可以种植更多的作物。", 
									null);
							view.enqueue(0, 0, 0, 0, "逍遥生", 
									"太好了，这正是我希望的。", 
									null);
							view.enqueue(33, 0, 0, 0, null, null, null);
							g.money -= 3000;
							view.enqueue(1, 0, 20, 0, "失去3000两银子", 
									null, null);
							view.enqueue(1, 0, 20, 0, "农田升级了", 
									null, null);
						} else {
							view.enqueue(0, 0, 0, 0, "村长", 
									"出货100个作物后再来找我吧,需要3000两的开垦费用。", 
									null);
						}
					} else if (g.glebeLevel == 1) {
						if (g.getStat("产品数") >= 400 && g.money >= 10000) {
							view.enqueue(0, 0, 0, 0, "村长", 
									"不错不错，你证明了你的能力，我找人帮你开垦了更大的土地，你可以种植更多的作物。", 
									null);
							view.enqueue(0, 0, 0, 0, "逍遥生", 
									"太好了，这正是我希望的。", 
									null);
							view.enqueue(33, 0, 0, 0, null, null, null);
							g.money -= 10000;
							view.enqueue(1, 0, 20, 0, "失去10000两银子", 
									null, null);
							view.enqueue(1, 0, 20, 0, "农田升级了", 
									null, null);
						} else {
							view.enqueue(0, 0, 0, 0, "村长", 
									"出货400个作物后再来找我吧,需要10000两的开垦费用。", 
									null);
						}
					} else if (g.glebeLevel == 2) {
						// The level 2 upgrade also grants 大地主头衔 and sets 大地主事件 to 40. The first of
						// these switches the menu to the election entry.
						if (g.getStat("产品数") >= 1000 && g.money >= 50000) {
							view.enqueue(0, 0, 0, 0, "村长", 
									"年轻人，你的农场已经有模有样了。相信你父亲在天上也会觉得欣慰。", 
									null);
							view.enqueue(0, 0, 0, 0, "逍遥生", 
									"这是我的责任，也是我对父亲的承诺。", 
									null);
							view.enqueue(0, 0, 0, 0, "村长", 
									"给你，这是我写的横幅--大地主。", 
									null);
							view.enqueue(0, 0, 0, 0, "逍遥生", 
									"啊，太荣幸了。父亲有灵，我没有辜负你的期望……", 
									null);
							view.enqueue(0, 0, 0, 0, "村长", 
									"我派人扩大了你的土地，你现在可以种更多的作物了。", 
									null);
							view.enqueue(0, 0, 0, 0, "逍遥生", 
									"谢谢村长。", 
									null);
							view.enqueue(0, 0, 0, 0, "村长", 
									"努力啊，年轻的大地主。", 
									null);
							view.enqueue(1, 0, 20, 0, "得到 大地主 头衔", 
									null, null);
							view.enqueue(33, 0, 0, 0, null, null, null);
							g.money -= 50000;
							view.enqueue(1, 0, 20, 0, "失去50000两银子", 
									null, null);
							view.enqueue(1, 0, 20, 0, "农田升级了", 
									null, null);
							g.setStat("大地主头衔", 1);
							g.setStat("大地主事件", 40);
						} else {
							view.enqueue(0, 0, 0, 0, "村长", 
									"出货1000个作物后再来找我吧,需要50000两的开垦费用。", 
									null);
						}
					}
					return;
				} else if (option.equals("村长选举")) {
					// The election checks, in order: the 大地主 title, the 全能地主 title, all three
					// affinities at 20 or more, then money of at least 100000. The money is only
					// checked, never deducted.
					if (g.getStat("大地主头衔") == 0) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"当你成为'大地主'时再参加选举吧", 
								null);
					} else if (g.getStat("全能地主头衔") == 0) {
						view.enqueue(0, 0, 0, 0, "村长", 
								"当你成为'全能地主'时再参加选举吧", 
								null);
					} else {
						if (g.getStat("村长好感") >= 20 &&
							g.getStat("女儿好感") >= 20 &&
							g.getStat("商人好感") >= 20) {
							if (g.money < 100000) {
								view.enqueue(0, 0, 0, 0, "村长", 
										"成为村长，要有丰厚的资金积累。你的资金太少了。当你有100000两时再来吧。", 
										null);
							} else {
								view.enqueue(0, 0, 0, 0, "村长", 
										"逍遥生，今天我有一个任务交给你，希望你能接受。", 
										null);
								view.enqueue(0, 0, 0, 0, "逍遥生", 
										"村长请讲。", 
										null);
								view.enqueue(0, 0, 0, 0, "村长", 
										"我已经老了，也该过些休闲的生活。村长的责任对我来说是个重担。我和村民们商量过，确定，今后由你代替我管理这个村子。", 
										null);
								view.enqueue(0, 0, 0, 0, "逍遥生", 
										"……我明白，我接受这个任务。我愿意管理好这个村子。", 
										null);
								view.enqueue(0, 0, 0, 0, "村长", 
										"恭喜你，年轻的村长。", 
										null);
								view.enqueue(1, 0, 20, 0, "得到 村长 头衔", 
										null, null);
								g.setStat("村长头衔", 1);
								view.enqueue(21, 0, 0, 0, 
										"自从我成为了村长后，就请了两个年轻的村民帮我种地，自己就努力处理好村子的事务。", 
										null, null);
								// Without the love-radish owner title, the plain ending is queued
								// and closes with a 32 command. With the title, the goodend.txt
								// branch is queued instead, and it closes with the same command.
								if (g.getStat("爱心萝卜主人头衔") == 0) {
									view.enqueue(21, 0, 0, 0, 
											"但不知道为什么，总觉得好象缺少了些什么，也许，因为心爱的人没有在我身边吧。完美的结局，的确不容易得到……", 
											null, null);
									view.enqueue(32, 0, 0, 0, null, null, null);
								} else {
									handleScript("goodend.txt", null);
								}
							}
						} else {
							view.enqueue(0, 0, 0, 0, "村长", 
									"你有资格参加选举，但并非所有村民都同意你当选。看来你和村民的关系不怎么好啊。多些聊天会有帮助的。", 
									null);
						}
					}
					return;
				}
				// Any other option after the tutorial queues nothing.
				return;
			}
		} else if (orig.equals("wanxia.txt")) {
			// This branch ignores the option. From an affinity of 0, the first three visits show
			// only silence and raise it to 1, 2 and 3. The fourth visit reaches the event checks.
			// Each event value shows its line, and only the values 0, 20 and 40 move the event on.
			if (g.getStat("女儿好感") < 3) {
				view.enqueue(0, 0, 0, 0, "晚霞", "…………", null);
				view.enqueue(0, 0, 0, 0, "逍遥生", "（此女子何以如此冷漠？）", null);
			} else if (g.getStat("爱心萝卜事件") == 0) {
				view.enqueue(0, 0, 0, 0, "晚霞", "你可知何为爱心萝卜？", null);
				view.enqueue(0, 0, 0, 0, "逍遥生", "你是指花心萝卜？", null);
				view.enqueue(0, 0, 0, 0, "晚霞", "无知之人。", null);
				g.setStat("爱心萝卜事件", 10);
			} else if (g.getStat("爱心萝卜事件") == 10) {
				view.enqueue(0, 0, 0, 0, "晚霞", "连爱心萝卜也不知道，我不愿与你交谈。", null);
			} else if (g.getStat("爱心萝卜事件") == 20) {
				view.enqueue(0, 0, 0, 0, "晚霞",
						"爱心萝卜其实和萝卜一样是种出来的，但这只是表面的现象。" +
								"实质上，那是上天对种植者的一种认同。只是真正天命之人，才有机会种出爱心萝卜。" +
								"而且得到爱心萝卜的机会是微乎其微。哎，如果我于有生之年看到爱心萝卜，那我也足了……", 
								null);
				g.setStat("爱心萝卜事件", 30);
			} else if (g.getStat("爱心萝卜事件") == 30) {
				view.enqueue(0, 0, 0, 0, "晚霞", "你在种爱心萝卜吗？要种很多很多萝卜才有可能种出爱心萝卜的啊", null);
			} else if (g.getStat("爱心萝卜事件") == 40) {
				// Value 40 is not written by this method. This step grants the owner title that
				// the election branch checks to choose the ending.
				view.enqueue(0, 0, 0, 0, "晚霞", "这--这真的是传说中的爱心萝卜！你--你就是真正天命之人！我终于看见了……如果有一天，有人手持爱心萝卜向我求婚，我一定会嫁给他……", null);
				view.enqueue(1, 0, 20, 0, "爱心萝卜主人头衔", null, null);
				g.setStat("爱心萝卜主人头衔", 1);
				g.setStat("爱心萝卜事件", 50);
			} else if (g.getStat("爱心萝卜事件") == 50) {
				view.enqueue(0, 0, 0, 0, "晚霞", "你……可以陪我多聊聊吗？", null);
			}
			// Unlike dashu.txt and villager.txt, this branch raises the talk counter and the
			// capped affinity directly on every visit, whatever line was shown.
			g.addStat("女儿话", 1);
			if (g.getStat("女儿好感") < 100) {
				g.addStat("女儿好感", 1);
			}
		} else if (orig.equals("goodend.txt")) {
			// This branch is reached, through the recursive call, only from the election branch
			// when the love-radish owner title is set.
			view.enqueue(5, 109, 218, 0, null, null, null);
			view.enqueue(4, 2, 0, 0, null, null, null);
			view.enqueue(3, 0, 0, 0, null, null, null);
			view.enqueue(0, 0, 0, 0, "晚霞", "嘻嘻，你好啊，新村长，工作还顺利吗？", null);
			view.enqueue(0, 0, 0, 0, "逍遥生", "工作还好，只是有一件事……哎", null);
			view.enqueue(0, 0, 0, 0, "晚霞", "嗯？怎么了？有什么我可以帮忙的吗？", null);
			view.enqueue(0, 0, 0, 0, "逍遥生", "有啊，只有你可以帮我啊。", null);
			view.enqueue(0, 0, 0, 0, "晚霞", "告诉我，我一定帮你。", null);
			view.enqueue(0, 0, 0, 0, "逍遥生", "嫁给我吧。", null);
			view.enqueue(0, 0, 0, 0, "晚霞", "！！！", null);
			view.enqueue(0, 0, 0, 0, "逍遥生", "这是爱心萝卜，我希望你能帮我保管它，只有你有资格保管它。", null);
			view.enqueue(0, 0, 0, 0, "晚霞", "你……你……你把人弄哭了……", null);
			view.enqueue(0, 0, 0, 0, "逍遥生", "晚霞，嫁给我吧。", null);
			view.enqueue(0, 0, 0, 0, "晚霞", "……我愿意……", null);
			view.enqueue(21, 0, 0, 0, 
					"这一天，村长同意把女儿嫁给我……我想我会永远住在这里，住在这个安静和睦的小村子里，和妻子牵着手享受每天清晨照到我们身上的第一缕阳光的暖意；一起躺在开满了花的草地上，看蝴蝶在我们身旁起舞；一起为作物的丰收而喜悦，骑马奔驰。执子之手，与子偕老。仙界之幸福，也不过如此……", 
					null, null);
			view.enqueue(21, 0, 0, 0, 
					"～完美结局～", 
					null, null);
			view.enqueue(32, 0, 0, 0, null, null, null);
		}
	}
}
