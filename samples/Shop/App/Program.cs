using System;
using App.Models;
using App.Services;

namespace App;

public static class Program
{
    public static void Main(string[] args)
    {
        var cart = new Cart();
        cart.Put(new Item("Tea", 3));
        Console.WriteLine(cart.Total);
    }
}
