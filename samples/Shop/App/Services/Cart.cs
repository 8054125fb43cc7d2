using System;
using System.Collections.Generic;
using App.Models;

namespace App.Services;

public class Cart
{
    private readonly List<Item> items = new List<Item>();
    private int count;

    public int Total { get; private set; }

    public void Put(Item item)
    {
        items.Add(item);
        this.count = Add(count, 1);
        Total = Add(Total, item.Price);
    }

    public int Add(int left, int right)
    {
        return left + right;
    }

    public string Add(string left, string right)
    {
        return left + right;
    }

    public string Describe(string prefix)
    {
        var label = Add(prefix, ": ");
        var sum = Add(1, 2);
        return label + this.count + sum;
    }
}
