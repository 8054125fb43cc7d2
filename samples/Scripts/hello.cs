using System;

Console.WriteLine("hello");
