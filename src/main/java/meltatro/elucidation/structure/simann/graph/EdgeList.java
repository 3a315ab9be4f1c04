/*
 * An ArrayList of edges that detaches an Edge from both its vertices whenever it leaves the list,
 * by routing each removal path through remove(int) or a direct delete() call, so vertex edge lists
 * and this list stay in step. Non-Edge elements are stored and removed without side effects.
 */
package meltatro.elucidation.structure.simann.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

public class EdgeList extends ArrayList
{

	private static final long serialVersionUID = 1L;

	public Object remove(int index)
	{
		Object o = super.remove(index);
		if(o instanceof Edge){
			Edge e = (Edge)o;
			e.delete();
		}
		return o;
	}

	public boolean remove(Object o)
	{
		// indexOf uses Edge.equals, so an edge joining the same two vertices in swapped order also
		// matches.
		int index = super.indexOf(o);
		if(index<0){
			return false;
		}
		this.remove(index);
		return true;
	}

	public boolean removeAll(final Collection c)
	{
		return this.removeIf(new Predicate(){
			public boolean test(Object o)
			{
				return c.contains(o);
			}
		});
	}

	public boolean retainAll(final Collection c)
	{
		return this.removeIf(new Predicate(){
			public boolean test(Object o)
			{
				return !c.contains(o);
			}
		});
	}

	public boolean removeIf(Predicate filter)
	{
		boolean removed = false;
		// Scanning from the end keeps lower indices valid after each removal.
		for(int i=super.size()-1;i>=0;i--){
			if(filter.test(super.get(i))){
				this.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	protected void removeRange(int fromIndex, int toIndex)
	{
		int end = super.size();
		
		// Clamping to size lets an oversized toIndex remove through the end.
		if(end>toIndex){
			end = toIndex;
		}
		
		// toIndex is exclusive
		for(int i=end-1;i>=0;i--){
			if(i>=fromIndex){
				this.remove(i);
			}
			
		}
		
	}
	
	public void clear()
	{
		for(int i=0;i<super.size();i++){
			if(super.get(i) instanceof Edge){
				((Edge)super.get(i)).delete();
			}
		}
		super.clear();
	}

	public Object set(int index, Object element)
	{
		
		if(super.get(index) instanceof Edge){
			((Edge)super.get(index)).delete();
		}
		
		return super.set(index, element);
	}
	
}
