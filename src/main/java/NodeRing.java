/**
 * A doubly linked list of Entity objects.
 *
 * Objects are taken from the unused list starting at head and appended to
 * the used list. Once the unused list is empty, takeNext cycles through the
 * used objects starting at first. moveToEnd returns an object to the end of
 * the unused list.
 */
public final class NodeRing{
	
	/** First and last object of the unused list. */
	private Entity head, tail;
	/** First object of the used list. */
	public Entity first;
	/** Next used object to hand out, and the most recently taken object. */
	private Entity cursor,recent;

	public NodeRing(Entity objList[])
	{
		// A null or empty array leaves the ring empty.
		if (objList == null || objList.length == 0)
			return;

		head = objList[0];
		tail = objList[objList.length - 1];
		
		for (int i = 0; i < objList.length; i++) {
			objList[i].next		= (i < objList.length - 1?objList[i + 1]:null);
			objList[i].previous	= (i > 0?objList[i - 1]:null);		
		}
	}
	
	public final Entity takeNext()
	{
		Entity tmp;
		
		if (head != null) {
			tmp = head;
			if (head.next != null)
				head.next.previous = null;

			head = head.next;
			tmp.next = null;
			
			if (recent != null) {
				tmp.previous = recent;
				recent.next = tmp;
			}
			
			recent = tmp;
			
			if (cursor == null)
				cursor = tmp;
			
			if (first == null)
				first = tmp;
				
			// Clearing tail when the unused list drains lets moveToEnd restart it.
			if (tail == tmp)
				tail = null;

			return tmp;
		}
			// Unused list is empty: cycle the used list, wrapping to first after its end.
			tmp = cursor;
			if (cursor == null) {
				cursor = first;
				tmp = cursor;
			}
				
			cursor = cursor.next;
			return tmp;			
		
	}
	
	public final void moveToEnd(Entity obj)
	{
		if (obj.previous != null)
			obj.previous.next = obj.next;
		if (obj.next != null)
			obj.next.previous = obj.previous;

		// Moving cursor, first and recent off obj keeps them within the used list.
		if (cursor == obj)
			cursor = obj.next;

		if (first == obj)
			first = obj.next;
		
		if (recent == obj)
			recent = obj.previous;
		
		obj.next = null;

		if(head == null)
		{
			head = obj;
			obj.previous = null;
		}
		
		if (tail != null) {
			obj.previous = tail;
			tail.next = obj;
		} else
			obj.previous = null;

		tail = obj;
	}	
}
