package trip.lebian.com.frogtrip.recycler;

public interface ViewTypeProvider<T> {
    /**
     * 获取 item 的 viewType，用于显示不同类型的布局
     * @param t         data of recyclerview
     * @param position  position of data
     * @return item 的 viewType
     */
    int getViewType(T t, int position);
}
